package com.evnonex.beautyeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qcamera.photolab.R;

import java.util.ArrayList;

/**
 * Grid tiles for My Creation, one per path. Taps act on MyCreationActivity: in selection mode they
 * toggle the tile, otherwise they open the viewer (after the interstitial when one is loaded). A
 * long press starts selection mode.
 */
public class CreationListAdapter extends RecyclerView.Adapter<CreationListAdapter.CreationViewHolder> {
    private Context context;
    private ArrayList<String> imagePaths;

    public CreationListAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public CreationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CreationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.creation_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CreationViewHolder holder, final int position) {
        Glide.with(context).load(imagePaths.get(position)).into(holder.imageView);
        holder.selectionMark.setVisibility(MyCreationActivity.selectedPositions.contains(position) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only MyCreationActivity's grid is tapped, so the cast is made here and not in
                // the constructor.
                MyCreationActivity activity = (MyCreationActivity) context;
                if (activity.selectionMode == 1) {
                    Integer index = position;
                    if (MyCreationActivity.selectedPositions.contains(index)) {
                        MyCreationActivity.selectedPositions.remove(index);
                    } else {
                        MyCreationActivity.selectedPositions.add(index);
                    }
                    // Deselecting the last tile leaves selection mode and hides Delete and Share.
                    if (MyCreationActivity.selectedPositions.isEmpty()) {
                        activity.exitSelectionMode();
                    }
                    notifyItemChanged(position);
                } else {
                    // requestCode 102 makes the ad listener open this position once the ad closes.
                    activity.requestCode = 102;
                    activity.pendingPosition = position;
                    if (activity.interstitialAd.isLoaded()) {
                        activity.interstitialAd.show();
                    } else {
                        activity.openViewer(position);
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MyCreationActivity activity = (MyCreationActivity) context;
                activity.selectionMode = 1;
                activity.setMenuItemsVisible(1);
                if (!MyCreationActivity.selectedPositions.contains(position)) {
                    MyCreationActivity.selectedPositions.add(position);
                }
                notifyItemChanged(position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    static class CreationViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View selectionMark;

        CreationViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.creationImage);
            selectionMark = view.findViewById(R.id.selectionMark);
        }
    }
}
