/*
 * Shows one circular swatch per entry of the colors array and tracks a single selected position.
 * onCreateViewHolder inflates circle_imageview and caches its views in FilterViewHolder, and
 * onBindViewHolder paints the swatch, shows the selection image only at selectedPosition and
 * installs a click handler that moves the selection. A click rebinds just the old and new rows, so
 * selectedPosition is the only state shared between binds and clicks.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.qcamera.photolab.R;

public final class FilterColorAdapter extends RecyclerView.Adapter {
    int count = 0;
    private int[] colors;
    int selectedPosition = 0;
    private boolean showBackground = false;

    public FilterColorAdapter(int[] colors) {
        this.colors = colors;
        this.showBackground = false;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.circle_imageview, null));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        // When showBackground is set, the array entries are used as drawable resource ids and the
        // circle's own paint is made transparent so the background shows through; otherwise each
        // entry is a colour int drawn with that paint.
        if (this.showBackground) {
            filterViewHolder.circleView.paint.setColor(Color.parseColor("#00ffffff"));
            filterViewHolder.circleView.setBackgroundResource(this.colors[position]);
        } else {
            filterViewHolder.circleView.paint.setColor(this.colors[position]);
        }
        // Changing the paint colour does not redraw the view by itself, so invalidate is needed
        // for a recycled holder to show its new colour.
        filterViewHolder.circleView.invalidate();
        // Set on every bind because holders are reused; without the GONE branch a recycled row
        // would keep an old indicator.
        filterViewHolder.selectionIndicator.setVisibility(position == this.selectedPosition ? View.VISIBLE : View.GONE);
        filterViewHolder.root.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Tapping the already selected item does nothing. selectedPosition is updated
                // before notifyItemChanged is called with the old and then the new position. The handler uses the
                // position captured at this bind.
                if (FilterColorAdapter.this.selectedPosition != position) {
                    int previousPosition = FilterColorAdapter.this.selectedPosition;
                    FilterColorAdapter.this.selectedPosition = position;
                    FilterColorAdapter.this.notifyItemChanged(previousPosition);
                    FilterColorAdapter.this.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        return this.colors.length;
    }

    public static final class FilterViewHolder extends RecyclerView.ViewHolder {
        public CircleView circleView;
        public ImageView selectionIndicator;
        public RelativeLayout root;

        public FilterViewHolder(View view) {
            super(view);
            this.circleView = (CircleView) view.findViewById(R.id.color_picker);
            this.selectionIndicator = (ImageView) view.findViewById(R.id.imageSelection);
            this.root = (RelativeLayout) view.findViewById(R.id.filterRoot);
        }
    }
}
