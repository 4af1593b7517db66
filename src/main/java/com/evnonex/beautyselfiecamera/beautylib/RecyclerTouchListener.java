/*
 * Reports taps on RecyclerView children to an OnItemSelectedListener while letting every event
 * continue to the RecyclerView. onInterceptTouchEvent finds the child under the touch, feeds the
 * event to a GestureDetector and calls onItemSelected with that child's adapter position when the
 * detector reports a completed tap.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private OnItemSelectedListener listener;
    GestureDetector gestureDetector;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public RecyclerTouchListener(Context context, OnItemSelectedListener onItemSelectedListener) {
        this.listener = onItemSelectedListener;
        // Only onSingleTapUp returns true, so the detector's onTouchEvent is true for the up event
        // that ends a tap and false for downs, scrolls and flings.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public final boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // Find the topmost child under the touch point.
        int index = recyclerView.getLayoutManager().getChildCount() - 1;
        View view;
        while (true) {
            if (index < 0) {
                view = null;
                break;
            }
            view = recyclerView.getLayoutManager().getChildAt(index);
            // Children are checked last to first, with the last drawn on top. Their translation is
            // added so views moved by an animation are hit where they appear.
            float translationX = view.getTranslationX();
            float translationY = view.getTranslationY();
            if (x >= ((float) view.getLeft()) + translationX && x <= ((float) view.getRight()) + translationX
                    && y >= ((float) view.getTop()) + translationY && y <= ((float) view.getBottom()) + translationY) {
                break;
            }
            index--;
        }
        // The detector only sees events that land on a child, because the null check
        // short-circuits. getChildAdapterPosition may return RecyclerView.NO_POSITION for a child
        // being removed.
        if (view != null && this.listener != null && this.gestureDetector.onTouchEvent(motionEvent)) {
            this.listener.onItemSelected(recyclerView.getChildAdapterPosition(view));
        }
        // Returning false never claims the gesture, so scrolling and child clicks still work.
        return false;
    }

    /**
     * RecyclerView calls this only after an intercept returns true, which this class never does.
     */
    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
