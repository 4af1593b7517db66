package com.evnonex.beautyselfiecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evnonex.beautyeditor.PointBlurActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PointBlurActivity's canvas. canvasBitmap starts as a copy of the blurred picture and is shown
 * fitted to the view. With touchMode 0 a finger stroke paints displayBitmap (the sharp picture in
 * colour mode, the blur in blur mode) onto canvasBitmap through a round brush brushSize bitmap
 * pixels wide. With touchMode 1 one finger pans and two fingers zoom. Before each stroke the
 * canvas is saved as the undo snapshot <PointBlurActivity.tempDir>/canvasLog<N>.jpg.
 */
public final class SimpleBlurTouchImageView extends ImageView {
    // Within the 1..25 that ScriptIntrinsicBlur accepts.
    public int blurRadius = 10;
    public float brushSize = 100.0f;
    // Zoom of the pan/zoom gesture, 1 when fitted to the view.
    public float zoomScale = 1.0f;
    public Bitmap canvasBitmap;
    public Canvas canvas;
    public int canvasLogIndex;
    public int touchMode;
    public Bitmap displayBitmap;
    public boolean colorEnabled = true;

    private Paint brushPaint;
    private BitmapShader layerShader;
    private final Matrix panZoomMatrix = new Matrix();
    private final Matrix viewMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private float lastX;
    private float lastY;
    private float lastSpan;

    public SimpleBlurTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        initBrush();
    }

    /**
     * Starts over from the blurred picture: a new canvasBitmap, no snapshots counted, no pan or
     * zoom, and a brush painting the layer of the current mode.
     */
    public void resetDrawing() {
        this.canvasBitmap = PointBlurActivity.blurredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.canvas = new Canvas(this.canvasBitmap);
        this.canvasLogIndex = 0;
        setImageBitmap(this.canvasBitmap);
        this.panZoomMatrix.reset();
        updateViewMatrix();
        this.displayBitmap = this.colorEnabled ? PointBlurActivity.sourceBitmap : PointBlurActivity.blurredBitmap;
        applyDisplayBitmap();
        applyColorMode();
    }

    /**
     * A round brush brushSize wide that paints the current layer.
     */
    public void initBrush() {
        this.brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.brushPaint.setStyle(Paint.Style.STROKE);
        this.brushPaint.setStrokeCap(Paint.Cap.ROUND);
        this.brushPaint.setStrokeJoin(Paint.Join.ROUND);
        this.brushPaint.setStrokeWidth(this.brushSize);
        this.brushPaint.setShader(this.layerShader);
    }

    /**
     * Takes the layer's pixels from displayBitmap, which has canvasBitmap's size, so a stroke
     * paints the layer's pixels at the same place.
     */
    public void applyDisplayBitmap() {
        this.layerShader = new BitmapShader(this.displayBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    /**
     * Hands the current layer to the brush.
     */
    public void applyColorMode() {
        this.brushPaint.setShader(this.layerShader);
    }

    /**
     * Saves canvasBitmap as canvasLog<canvasLogIndex>.jpg and counts it. Undo in
     * PointBlurActivity loads the newest snapshot and counts back.
     */
    public void saveState() {
        File file = new File(PointBlurActivity.tempDir, "canvasLog" + this.canvasLogIndex + ".jpg");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.canvasLogIndex++;
    }

    /**
     * Applies brushSize to the brush and redraws.
     */
    public void invalidateView() {
        this.brushPaint.setStrokeWidth(this.brushSize);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (this.canvasBitmap != null) {
            updateViewMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.touchMode == 1) {
            panZoom(event);
        } else {
            draw(event);
        }
        return true;
    }

    private void draw(MotionEvent event) {
        // The brush centre is offsetSeekBar's progress in view pixels above the finger, so the
        // finger does not hide it.
        float[] point = {event.getX(), event.getY() - PointBlurActivity.offsetSeekBar.getProgress()};
        this.viewMatrix.invert(this.inverseMatrix);
        this.inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The canvas before the stroke is what undo goes back to.
                saveState();
                this.canvas.drawPoint(point[0], point[1], this.brushPaint);
                break;
            case MotionEvent.ACTION_MOVE:
                this.canvas.drawLine(this.lastX, this.lastY, point[0], point[1], this.brushPaint);
                break;
            default:
                return;
        }
        this.lastX = point[0];
        this.lastY = point[1];
        invalidate();
    }

    private void panZoom(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.lastX = event.getX();
                this.lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down carries on the pan.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                this.lastX = event.getX(remaining);
                this.lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Zooms by the change of the span, about the fingers' midpoint.
                    float span = span(event);
                    float factor = span / this.lastSpan;
                    this.panZoomMatrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
                    this.zoomScale *= factor;
                    this.lastSpan = span;
                } else {
                    this.panZoomMatrix.postTranslate(event.getX() - this.lastX, event.getY() - this.lastY);
                    this.lastX = event.getX();
                    this.lastY = event.getY();
                }
                updateViewMatrix();
                break;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Fits canvasBitmap in the view, centred, then applies the pan and zoom.
     */
    private void updateViewMatrix() {
        float fit = Math.min((float) getWidth() / this.canvasBitmap.getWidth(), (float) getHeight() / this.canvasBitmap.getHeight());
        this.viewMatrix.setScale(fit, fit);
        this.viewMatrix.postTranslate((getWidth() - this.canvasBitmap.getWidth() * fit) / 2.0f, (getHeight() - this.canvasBitmap.getHeight() * fit) / 2.0f);
        this.viewMatrix.postConcat(this.panZoomMatrix);
        setImageMatrix(this.viewMatrix);
    }
}
