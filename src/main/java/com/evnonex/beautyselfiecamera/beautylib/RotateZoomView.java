/*
 * Draws a bitmap that one finger drags and two fingers scale and rotate. onTouch records up to
 * maxPointers finger positions in a MultiTouchTracker, keeping the previous and current point for
 * each slot. It then turns the change between events into a translation for one finger, or into a
 * scale factor and a rotation for two. onDraw rebuilds the matrix from translation, rotation and
 * scale on every frame, and the first draw places the bitmap's centre at the view's centre.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public final class RotateZoomView extends View implements View.OnTouchListener {
    private float rotation;
    private float scale;
    private final int bitmapWidth;
    private final int bitmapHeight;
    private final Bitmap sourceBitmap;
    private Vector2D translation;
    public MultiTouchTracker touchTracker;
    private boolean initialized;
    private Matrix transform;
    private Vector2D firstTouchA;
    private Vector2D firstTouchB;
    private Vector2D currentTouchA;
    private Vector2D currentTouchB;

    public RotateZoomView(Context context, Bitmap bitmap) {
        super(context);
        this.rotation = 0.0f;
        this.initialized = false;
        this.translation = new Vector2D();
        this.scale = 1.0f;
        this.touchTracker = new MultiTouchTracker();
        this.transform = new Matrix();
        this.firstTouchA = null;
        this.firstTouchB = null;
        this.currentTouchA = null;
        this.currentTouchB = null;
        this.sourceBitmap = bitmap;
        this.bitmapWidth = this.sourceBitmap.getWidth();
        this.bitmapHeight = this.sourceBitmap.getHeight();
        setOnTouchListener(this);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.initialized) {
            // Done on the first draw because the view's size is not known in the constructor;
            // integer halving drops half a pixel on odd sizes.
            this.translation.x = getWidth() / 2;
            this.translation.y = getHeight() / 2;
            this.initialized = true;
        }

        Paint paint = new Paint();
        this.transform.reset();
        // The order is centre to origin, rotate, scale, then move, so the bitmap turns and grows
        // about its own centre. Example: a 200x100 bitmap with rotation pi/2, scale 2 and
        // translation (540, 960) sends its corner (0, 0) to (-100, -50), then (50, -100), then
        // (100, -200) and finally (640, 760).
        this.transform.postTranslate(-this.bitmapWidth / 2.0F, -this.bitmapHeight / 2.0F);
        double radians = this.rotation;
        this.transform.postRotate((float) (radians * 180.0D / Math.PI));
        float currentScale = this.scale;
        this.transform.postScale(currentScale, currentScale);
        this.transform.postTranslate(this.translation.x, this.translation.y);
        canvas.drawBitmap(this.sourceBitmap, this.transform, paint);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.firstTouchA = null;
        this.firstTouchB = null;
        this.currentTouchA = null;
        this.currentTouchB = null;

        try {
            MultiTouchTracker tracker = this.touchTracker;
            // Masked with ACTION_MASK. ACTION_POINTER_UP and ACTION_UP clear a
            // slot instead of updating it.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_POINTER_UP && action != MotionEvent.ACTION_UP) {
                for (int index = 0; index < tracker.maxPointers; ++index) {
                    if (index < event.getPointerCount()) {
                        // Slots are indexed by pointer index, as the clearing below and the lift
                        // are, so the first remaining finger is always slot 0.
                        int slot = index;
                        Vector2D point = new Vector2D(event.getX(index), event.getY(index));
                        // A slot seen for the first time only stores the point, so this event adds
                        // no movement for it.
                        if (tracker.points[slot] == null) {
                            tracker.points[slot] = point;
                        } else {
                            if (tracker.previousPoints[slot] != null) {
                                tracker.previousPoints[slot].set(tracker.points[slot]);
                            } else {
                                tracker.previousPoints[slot] = new Vector2D(tracker.points[slot]);
                            }

                            // Moves of 64 pixels or more between events are dropped: the point
                            // stays put and previous equals current, giving zero movement.
                            // Example: a move from (100, 100) to (100, 170) is 70 apart and is
                            // ignored.
                            if (Vector2D.subtract(tracker.points[slot], point).length() < 64.0F) {
                                tracker.points[slot].set(point);
                            }
                        }
                    } else {
                        tracker.points[index] = null;
                        tracker.previousPoints[index] = null;
                    }
                }
            } else {
                // The pointer index sits in the bits above ACTION_MASK; for ACTION_UP it is 0,
                // which clears slot 0.
                int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                tracker.points[pointerIndex] = null;
                tracker.previousPoints[pointerIndex] = null;
            }

            if (this.touchTracker.getPointerCount() == 1) {
                this.firstTouchA = this.touchTracker.getStartPoint(0);
                this.currentTouchA = this.touchTracker.getCurrentPoint(0);
                MultiTouchTracker singleTracker = this.touchTracker;
                Vector2D delta;
                if (singleTracker.points[0] == null) {
                    delta = new Vector2D();
                } else {
                    // The pan delta is current minus previous in view pixels, independent of
                    // scale; without a previous point it is zero.
                    delta = Vector2D.subtract(singleTracker.points[0], singleTracker.previousPoints[0] != null ? singleTracker.previousPoints[0] : singleTracker.points[0]);
                }

                this.translation.x += delta.x;
                this.translation.y += delta.y;
            } else if (this.touchTracker.getPointerCount() == 2) {
                this.firstTouchA = this.touchTracker.getStartPoint(0);
                this.currentTouchA = this.touchTracker.getCurrentPoint(0);
                this.firstTouchB = this.touchTracker.getStartPoint(1);
                this.currentTouchB = this.touchTracker.getCurrentPoint(1);
                MultiTouchTracker currentTracker = this.touchTracker;
                Vector2D currentSpan = MultiTouchTracker.between(currentTracker.points[0], currentTracker.points[1]);
                MultiTouchTracker previousTracker = this.touchTracker;
                Vector2D previousSpan = previousTracker.previousPoints[0] != null && previousTracker.previousPoints[1] != null
                        ? MultiTouchTracker.between(previousTracker.previousPoints[0], previousTracker.previousPoints[1])
                        : MultiTouchTracker.between(previousTracker.points[0], previousTracker.points[1]);
                float currentLength = currentSpan.length();
                float previousLength = previousSpan.length();
                // Scale is multiplied by the ratio of the finger spans. Example: a span of 200
                // then 250 multiplies scale by 1.25. A previous span of 0 is skipped to avoid
                // dividing by zero.
                if (previousLength != 0.0F) {
                    this.scale *= currentLength / previousLength;
                }

                float currentRotation = this.rotation;
                Vector2D currentDirection = Vector2D.normalize(currentSpan);
                Vector2D previousDirection = Vector2D.normalize(previousSpan);
                // Adds the angle the span turned between events. Example: direction (1, 0) then
                // (0, 1) adds pi/2, which is clockwise on screen since y points down. Crossing the
                // ±pi boundary gives a step near 2pi, which draws the same.
                this.rotation = currentRotation - (float) (Math.atan2(previousDirection.y, previousDirection.x) - Math.atan2(currentDirection.y, currentDirection.x));
            }
            this.invalidate();
        } catch (Throwable ignored) {
        }

        // Any exception during tracking is swallowed, and true is always returned so the view
        // keeps receiving the rest of the gesture.
        return true;
    }
}
