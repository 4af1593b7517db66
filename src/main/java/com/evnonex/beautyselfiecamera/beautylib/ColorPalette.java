package com.evnonex.beautyselfiecamera.beautylib;

/**
 * The colour strip shared by the colour pickers, as ARGB ints.
 */
public final class ColorPalette {
    // Red, orange, yellow, green, teal, blue, indigo, purple, pink, brown, grey, black.
    public static final int[] colors = {
            0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF009688, 0xFF2196F3,
            0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63, 0xFF795548, 0xFF9E9E9E, 0xFF000000};
}
