/*
 * Maps each Rotation constant's ordinal to a fixed case number from 1 to 4, so a switch can branch
 * on caseByOrdinal[r.ordinal()] rather than on the enum itself.
 */
package jp.co.cyberagent.android.gpuimage.enummap;

import jp.co.cyberagent.android.gpuimage.Rotation;

final class RotationSwitchMap {
    static final int[] caseByOrdinal;

    static {
        // Indexed by ordinal; any slot not set below stays 0 and matches no case.
        caseByOrdinal = new int[Rotation.values().length];
        // If a constant is missing at run time, NoSuchFieldError is caught, which leaves its slot
        // 0 and still fills the remaining entries.
        try {
            caseByOrdinal[Rotation.ROTATION_90.ordinal()] = 1;
        } catch (NoSuchFieldError e1) {
        }
        try {
            caseByOrdinal[Rotation.ROTATION_180.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            caseByOrdinal[Rotation.ROTATION_270.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            caseByOrdinal[Rotation.NORMAL.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
    }
}
