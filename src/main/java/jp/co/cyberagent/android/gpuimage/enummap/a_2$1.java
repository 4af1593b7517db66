package jp.co.cyberagent.android.gpuimage.enummap;

import jp.co.cyberagent.android.gpuimage.bm;

final class a_2$1 {
    static final int[] a;

    static {
        // Indexed by constant minus one; any slot not set below stays 0 and matches no case.
        a = new int[bm.a().length];
        // A missing field is skipped, leaving its slot 0 instead of failing class init.
        try {
            a[bm.b - 1] = 1;
        } catch (NoSuchFieldError e1) {
        }
        try {
            a[bm.c - 1] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            a[bm.d - 1] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            a[bm.a - 1] = 4;
        } catch (NoSuchFieldError e4) {
        }
    }
}
