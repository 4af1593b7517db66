package jp.co.cyberagent.android.gpuimage.enummap;

import jp.co.cyberagent.android.gpuimage.Rotation;

final class a_2$1 {
    static final int[] a;

    static {
        // Indexed by ordinal; any slot not set below stays 0 and matches no case.
        a = new int[Rotation.values().length];
        // A missing field is skipped, leaving its slot 0 instead of failing class init.
        try {
            a[Rotation.ROTATION_90.ordinal()] = 1;
        } catch (NoSuchFieldError e1) {
        }
        try {
            a[Rotation.ROTATION_180.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            a[Rotation.ROTATION_270.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            a[Rotation.NORMAL.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
    }
}
