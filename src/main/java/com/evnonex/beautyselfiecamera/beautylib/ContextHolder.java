package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;

/**
 * Holds the context BlemishActivity sets when it starts.
 */
public final class ContextHolder {
    public static Context context;
}
