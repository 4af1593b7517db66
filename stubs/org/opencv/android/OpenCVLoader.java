// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader), whose Android natives
// can't load on this host. It loads the desktop natives of org.openpnp:opencv instead.
package org.opencv.android;

public class OpenCVLoader {
    private static boolean loaded;

    /** Loads the natives once; false when they can't be loaded. */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }
}
