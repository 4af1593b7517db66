package com.evnonex.beautyselfiecamera.beautylib;

/**
 * The last two samples of up to maxPointers touches, one slot per pointer index: points holds the
 * newest sample and previousPoints the one before it. RotateZoomView fills the slots.
 */
public final class MultiTouchTracker {
    // Two touches are enough for pan, pinch and twist.
    public final int maxPointers = 2;
    public Vector2D[] points = new Vector2D[maxPointers];
    public Vector2D[] previousPoints = new Vector2D[maxPointers];

    /**
     * Counts the slots that hold a touch.
     */
    public int getPointerCount() {
        int count = 0;
        for (Vector2D point : this.points) {
            if (point != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * The earlier sample of slot index, or its current one while it has only one.
     */
    public Vector2D getStartPoint(int index) {
        return this.previousPoints[index] != null ? this.previousPoints[index] : this.points[index];
    }

    public Vector2D getCurrentPoint(int index) {
        return this.points[index];
    }

    /**
     * The span vector from a to b.
     */
    public static Vector2D between(Vector2D a, Vector2D b) {
        return Vector2D.subtract(b, a);
    }
}
