package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A sticker layer for a FrameLayout: sized to its bitmap, placed with its top left corner at
 * (x, y) in the parent, and holding the subclass's main view. select() draws a border over it and
 * unselect() removes it, so a capture taken while unselected shows no border.
 */
public abstract class LayerView extends FrameLayout {
    private final GradientDrawable border;

    /**
     * borderAlpha (0..255) is the alpha of the selection border; 0 hides it. A new layer starts
     * selected.
     */
    public LayerView(Context context, int x, int y, Bitmap bitmap, int borderAlpha) {
        super(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        params.leftMargin = x;
        params.topMargin = y;
        setLayoutParams(params);
        addView(getMainView(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.border = new GradientDrawable();
        this.border.setColor(Color.TRANSPARENT);
        this.border.setStroke(2, Color.WHITE);
        this.border.setAlpha(borderAlpha);
        select();
    }

    public abstract View getMainView();

    public void select() {
        setForeground(this.border);
    }

    public void unselect() {
        setForeground(null);
    }
}
