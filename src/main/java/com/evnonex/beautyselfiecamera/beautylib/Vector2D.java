package com.evnonex.beautyselfiecamera.beautylib;

import android.graphics.PointF;

/**
 * A point or vector in view pixels. x, y, set(PointF) and length() come from PointF.
 */
public final class Vector2D extends PointF {

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        super(x, y);
    }

    public Vector2D(Vector2D vector) {
        super(vector.x, vector.y);
    }

    /**
     * Returns a - b, e.g. the movement from b to a.
     */
    public static Vector2D subtract(Vector2D a, Vector2D b) {
        return new Vector2D(a.x - b.x, a.y - b.y);
    }

    /**
     * Returns vector scaled to length 1. The zero vector has no direction and stays zero.
     */
    public static Vector2D normalize(Vector2D vector) {
        float length = vector.length();
        if (length == 0.0f) {
            return new Vector2D();
        }
        return new Vector2D(vector.x / length, vector.y / length);
    }
}
