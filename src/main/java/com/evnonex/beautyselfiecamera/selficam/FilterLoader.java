package com.evnonex.beautyselfiecamera.selficam;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * The camera filters by position, in the order of SelfiCamera's filterNames. Every position gives
 * a filter of its own class, since SelfiCamera swaps filters only when the class changes.
 */
public class FilterLoader {

    public interface FilterCallback {
        void onFilterLoaded(GPUImageFilter filter);
    }

    /**
     * Builds a new filter for position and hands it to callback before returning. Positions
     * outside 0 to 16 give the plain filter.
     */
    public static void loadFilter(int position, Context context, FilterCallback callback) {
        GPUImageFilter filter;
        switch (position) {
            case 1:  // 1977: pink tint
                filter = new GPUImageRGBFilter(1.15f, 0.95f, 1.05f);
                break;
            case 2:  // AMARO
                filter = new GPUImageBrightnessFilter(0.1f);
                break;
            case 3:  // BRANNAN
                filter = new GPUImageContrastFilter(1.5f);
                break;
            case 4:  // EARLYBIRD
                filter = new GPUImageSepiaFilter();
                break;
            case 5:  // HEFE
                filter = new GPUImageSaturationFilter(1.5f);
                break;
            case 6:  // HUDSON: cooler
                filter = new GPUImageWhiteBalanceFilter(4000f, 0f);
                break;
            case 7:  // INKWELL
                filter = new GPUImageGrayscaleFilter();
                break;
            case 8:  // LOMO
                filter = new GPUImageVignetteFilter();
                break;
            case 9:  // LORD KELVIN: brown monochrome
                filter = new GPUImageMonochromeFilter();
                break;
            case 10: // NASHVILLE: faded
                filter = new GPUImageHazeFilter();
                break;
            case 11: // RISE: lifted shadows
                filter = new GPUImageHighlightShadowFilter(0.4f, 1.0f);
                break;
            case 12: // SIERRA: lighter midtones
                filter = new GPUImageGammaFilter(0.8f);
                break;
            case 13: // SUTRO: darker
                filter = new GPUImageExposureFilter(-0.3f);
                break;
            case 14: // TOASTER
                filter = new GPUImageToonFilter();
                break;
            case 15: // VALENCIAL: warm hue shift
                filter = new GPUImageHueFilter(15f);
                break;
            case 16: // XPROLL
                filter = new GPUImageSharpenFilter(1.0f);
                break;
            default: // Default
                filter = new GPUImageFilter();
                break;
        }
        callback.onFilterLoaded(filter);
    }
}
