package com.evnonex.beautyeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Builds the lookup filter for ShapesActivity.currentLookup.
 */
public class FilterTools {

    /**
     * The lookup table of the last picked filter; ShapesActivity may recycle it before a new pick.
     */
    public static Bitmap cachedBitmap;

    public interface OnFilterPickedListener {
        void onFilterPicked(GPUImageFilter filter);
    }

    /**
     * Decodes the lookup table and delivers the filter before returning, so the caller can
     * render with it right away.
     */
    public static void pickFilter(Context context, OnFilterPickedListener listener) {
        cachedBitmap = BitmapFactory.decodeResource(context.getResources(), ShapesActivity.currentLookup);
        GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
        lookupFilter.setBitmap(cachedBitmap);
        listener.onFilterPicked(lookupFilter);
    }
}
