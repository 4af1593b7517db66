// Stand-in for a zooming image view that is not served (com.glowlabels.android.ImageViewTouchBase).
// It hands on to imagezoom's ImageViewTouch, but keeps bitmaps in a BitmapDrawable (callers cast
// getDrawable() to one): setImageBitmapReset shows a bitmap at the fitted zoom, setImageBitmap
// swaps the bitmap and keeps the current zoom and pan.
package com.glowlabels.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageViewTouchBase extends ImageViewTouch {

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmapReset(Bitmap bitmap) {
        setImageDrawable(new BitmapDrawable(getResources(), bitmap), null, ZOOM_INVALID, ZOOM_INVALID);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(new BitmapDrawable(getResources(), bitmap), getDisplayMatrix(), ZOOM_INVALID, ZOOM_INVALID);
    }
}
