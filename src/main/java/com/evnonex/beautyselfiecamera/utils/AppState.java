package com.evnonex.beautyselfiecamera.utils;

/**
 * State shared between screens. SelfiCamera sets screenFlag to 1 when it starts.
 */
public final class AppState {
    public static int screenFlag;
}
