package com.qcamera.photolab.host;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: the GPU renderer. Offscreen rendering needs EGL, which Robolectric has not; this plain
 * renderer returns the input image unfiltered, while the filter the app chose stays set on GPUImage.
 */
@Implements(GPUImage.class)
public class Renderer {
    @RealObject
    private GPUImage gpuImage;

    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied((Bitmap) ReflectionHelpers.getField(gpuImage, "mCurrentBitmap"));
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
