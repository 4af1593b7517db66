/*
 * Turns an array of drawable ids into a RecyclerView list, one thumbnail per entry, where a list
 * position equals the array index; that is why AccessoriesActivity can use the same position in
 * the matching Stickers array.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.qcamera.photolab.R;

/**
 * Shows one sticker thumbnail per drawable id. Taps reach AccessoriesActivity through
 * RecyclerTouchListener, so the adapter handles none.
 */
public final class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    /**
     * The caller's array is kept by reference, so later changes to its entries show on the next
     * bind.
     */
    private final int[] thumbnails;

    public StickerAdapter(int[] thumbnails) {
        this.thumbnails = thumbnails;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // Every bind sets the image, so a recycled holder never keeps the previous tile's picture.
        holder.thumbnail.setImageResource(this.thumbnails[position]);
    }

    @Override
    public int getItemCount() {
        return this.thumbnails.length;
    }

    public static final class StickerViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        StickerViewHolder(View view) {
            super(view);
            // The item layout is the ImageView itself.
            this.thumbnail = (ImageView) view;
        }
    }
}
