/*
 * Builds a two-stage GPUImage filter group whose stages run in list order, brightness first and
 * then saturation, so each call returns a new group.
 */
package com.evnonex.beautyeditor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/**
 * The whitening filter for teeth: brighter and less saturated, which takes out the yellow.
 */
public class FilterFactory {

    public static GPUImageFilter createFilter(Context context) {
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new GPUImageBrightnessFilter(0.15f));
        // In GPUImage a saturation of 1.0 leaves colour unchanged, so 0.5 keeps half of it, after
        // the 0.15 brightness has lifted each channel.
        filters.add(new GPUImageSaturationFilter(0.5f));
        return new GPUImageFilterGroup(filters);
    }
}
