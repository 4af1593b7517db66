package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

/**
 * BlemishActivity's picture. In DrawMode.DRAW a single tap on the picture is mapped through the
 * inverse image matrix to image pixels and reported to OnSpotTapListener; in DrawMode.IMAGE the
 * touches pan and zoom. The spot patches of the edit history are drawn over the picture at their
 * tap points until applyChanges draws them into it.
 */
public final class ImageViewSpotSingleTap extends ImageViewTouch {

    public enum DrawMode {
        IMAGE, DRAW
    }

    public interface OnSpotTapListener {
        void onSpotTap(float[] pts);
    }

    // Starts in DRAW, so Manual taps edit at once; the zoom button switches to IMAGE.
    private DrawMode drawMode = DrawMode.DRAW;
    private int brushSize;
    private OnSpotTapListener tapListener;
    private Bitmap shownBitmap;
    private boolean showOriginal;
    private Bitmap originalBitmap;
    private boolean historyDone;
    private ArrayList<Point> spotPoints;
    private ArrayList<Bitmap> spotPatches;
    private float downX;
    private float downY;

    public ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a mutable copy of bitmap, so applyChanges can draw into it.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.shownBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        super.setImageBitmap(this.shownBitmap);
    }

    /**
     * imagezoom passes the layout bounds, which are in the parent's coordinates; the picture is
     * fitted in the view's own, so a view not at its parent's origin would draw it offset.
     */
    @Override
    protected void onViewPortChanged(float left, float top, float right, float bottom) {
        super.onViewPortChanged(0, 0, right - left, bottom - top);
    }

    /**
     * A brush of size 0 removes nothing, so no tap is reported until the size is above 0.
     */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void setOnTapListener(OnSpotTapListener listener) {
        this.tapListener = listener;
    }

    public DrawMode getDrawMode() {
        return this.drawMode;
    }

    public void setDrawMode(DrawMode mode) {
        this.drawMode = mode;
    }

    /**
     * While show is true the view draws original, which has the picture's size, in place of the
     * edited picture.
     */
    public void setShowOriginal(boolean show, Bitmap original) {
        this.showOriginal = show;
        this.originalBitmap = original;
        invalidate();
    }

    /**
     * Takes the caller's parallel history lists, one entry per accepted tap. The lists are kept,
     * not copied, so the caller's later changes to them show at the next draw. Each patch is drawn
     * at its point; the paths only start at the point and the brush size is already blurred into
     * the patch, so neither adds to the drawing. done means applyChanges draws the history into
     * the picture, which then stops drawing it over the picture.
     */
    public void setHistory(boolean done, ArrayList<Path> paths, ArrayList<Point> points, ArrayList<Bitmap> patches, ArrayList<Integer> brushSizes) {
        this.historyDone = done;
        this.spotPoints = points;
        this.spotPatches = patches;
        invalidate();
    }

    /**
     * Draws the history's patches into the shown picture.
     */
    public void applyChanges() {
        drawSpots(new Canvas(this.shownBitmap));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.drawMode == DrawMode.IMAGE) {
            return super.onTouchEvent(event);
        }
        // A touch that lifts within the touch slop of where it went down is a tap.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.downX = event.getX();
            this.downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && this.brushSize > 0
                && Math.hypot(event.getX() - this.downX, event.getY() - this.downY) <= this.mTouchSlop) {
            float[] pts = {event.getX(), event.getY()};
            Matrix inverse = new Matrix();
            getImageViewMatrix().invert(inverse);
            inverse.mapPoints(pts);
            // Only a tap on the picture is a spot.
            if (pts[0] >= 0 && pts[1] >= 0 && pts[0] < this.shownBitmap.getWidth() && pts[1] < this.shownBitmap.getHeight()) {
                this.tapListener.onSpotTap(pts);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.showOriginal) {
            canvas.save();
            canvas.concat(getImageViewMatrix());
            canvas.drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);
            canvas.restore();
            return;
        }
        super.onDraw(canvas);
        if (!this.historyDone && this.spotPatches != null) {
            canvas.save();
            canvas.concat(getImageViewMatrix());
            drawSpots(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws each patch in image pixels where BlemishActivity cut it: from 4 pixels left of and
     * above the tap point, clamped at 0.
     */
    private void drawSpots(Canvas canvas) {
        for (int i = 0; i < this.spotPatches.size(); i++) {
            Point point = this.spotPoints.get(i);
            canvas.drawBitmap(this.spotPatches.get(i), Math.max(0, point.x - 4), Math.max(0, point.y - 4), null);
        }
    }
}
