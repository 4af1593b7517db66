package com.evnonex.beautyselfiecamera.utils;

import android.content.Context;

/**
 * Created by FaceTuneEditor with its context; it holds nothing.
 */
public final class EditorHelper {

    public EditorHelper(Context context) {
    }
}
