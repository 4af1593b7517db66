// Stand-in for the picker library's logger (com.kbeanie.multipicker.utils.Logger), not served:
// debug lines to logcat.
package com.kbeanie.multipicker.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
