/*
 * Displays an editable bitmap scaled to fit the view and draws brush markers and patches over it.
 * The constructor makes three mutable ARGB_8888 copies of sourceImage: outputBitmap, which is
 * drawn and saved; beautyBitmap, which applyBeautyLayer paints over outputBitmap; and
 * backupBitmap. onSizeChanged builds viewMatrix, which onDraw uses to map image coordinates to the
 * screen. onDraw then draws each brushStrokes entry as circles and, for each touchPoints entry,
 * copies a square of beautyBitmap around the touch into clipRect or faceRect2, while saveImage
 * writes outputBitmap to a timestamped PNG.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class MakeupView extends View {
    public final class Bounds {
        public float originX;
        public float originY;
        public float x;
        public float y;

        public Bounds() {
        }

        public final String toString() {
            return this.x + ", " + this.y;
        }
    }

    public static final class BrushMode {
        public static final int MODE_BRUSH = 1;
        public static final int MODE_ERASE = 2;
        public static final int MODE_SMOOTH = 3;
        private static final int[] MODES = new int[]{MODE_BRUSH, MODE_ERASE, MODE_SMOOTH};
    }

    /**
     * One brush mark. normX and normY are image coordinates mapped through viewMatrix when drawn.
     * pointX and pointY are compared with view rectangles and inverted through the matrix, so they
     * are view coordinates. A colorIndex of -1 selects the shaded marker sized by brushSize; other
     * values draw a circle of brushRadius in color.
     */
    final class BrushPoint {
        int normX;
        int normY;
        int colorIndex;
        int color;
        int brushRadius;
        int pointX;
        int pointY;
    }

    /**
     * Touch bookkeeping for the view. In this class only isDragging and isScaling are read, by
     * onDraw, where they pick which of the two patch rectangles is used.
     */
    final class EditState {
        public List<Landmark> beautyPoints;
        public List<Landmark> edgeTrace;
        public List<Landmark> faceTrace;
        public boolean isDragging;
        public boolean isScaling;
        public int lastX;
        public int lastY;
        public int offsetX;
        public int offsetY;
        public List<Landmark> originalPoints;
        public int pointerCount;
        public int scrollX;
        public int scrollY;
        public Point anchor;
        public Point center;

        private EditState() {
            this.beautyPoints = new ArrayList();
            this.originalPoints = new ArrayList();
            this.isDragging = false;
            this.isScaling = false;
            this.anchor = new Point();
            this.faceTrace = new ArrayList();
            this.edgeTrace = new ArrayList();
            this.scrollX = 0;
            this.scrollY = 0;
            this.lastX = 0;
            this.lastY = 0;
            this.offsetX = 0;
            this.offsetY = 0;
            this.center = new Point();
            this.pointerCount = 0;
        }
    }

    public Context appContext;
    public Bitmap sourceImage;
    public Paint bitmapPaint;

    private Paint borderPaint;
    private Paint circlePaint;
    public Paint basePaint;
    private EditState touchState;
    public Canvas scratchCanvas;

    public boolean drawEnabled;
    public boolean eraseMode;
    public boolean zoomEnabled;
    public boolean cropEnabled;
    public boolean smoothEnabled;
    public boolean whitenEnabled;

    public int activeIndex;
    public Point startPoint;
    public Point lastPoint;

    public List<Landmark> contourPoints;
    public Path contourPath;

    public List<Landmark> landmarkList;
    public List<Landmark> lipPoints;
    public Path lipOutline;
    public Path upperLipPath;
    public Path lowerLipPath;

    public List<Landmark> eyePoints;
    public int[] eyeIndices;
    public Path eyePath;

    public List<Landmark> browPoints;
    public int[] browIndices;
    public Path browPath;

    public List<Landmark> cheekPoints;
    public int[] cheekIndices;
    public Path cheekPath;

    public List<Landmark> noseBridgePoints;
    public int[] noseIndices;
    public Path noseBridgePath;

    public Rect faceRect;
    public Path faceOutline;

    public Rect leftRect;
    public Rect rightRect;
    public Rect lipRect;
    public Rect browRect;
    public Rect cropRect;
    public int[] pixelBuffer;
    public Path edgePath;
    public Path jawPath;
    public Path noseOutline;
    public Paint outlinePaint;
    public Bitmap tempBitmap;
    public Canvas tempCanvas;
    public Paint maskPaint;
    public Path maskPath;
    public Paint highlightPaint;
    public LandmarkSet landmarkSet;
    public Rect mouthRect;
    public Paint fadePaint;
    public Bitmap snapshotBitmap;
    public Bitmap resultBitmap;
    public Canvas resultCanvas;
    public Rect dstRect;
    public Bitmap previewBitmap;
    public Rect previewRect;
    public Rect srcRect;
    public Rect zoomRect;
    public Bitmap workBitmap;
    public Canvas workCanvas;

    public int brushSize;
    public Rect viewRect;
    public boolean dirty;
    public Rect eraseRect;
    public Rect fillRect;
    public Bitmap blendBitmap;

    public Bitmap blurBitmap;
    public Canvas blendCanvas;

    public Bitmap overlayBitmap;

    public Canvas maskCanvas;

    public Paint basePaint2;
    public Paint strokePaint;
    public Paint fillPaint;
    public Paint basePaint3;
    public Paint shadePaint;

    public Bitmap maskBitmap;
    public Bitmap cacheBitmap;

    public Path strokePath;
    public Path outlinePath;
    public Path brushPath;

    /**
     * Maps image pixels to view pixels; built by onSizeChanged and replaced on each size change.
     */
    public Matrix viewMatrix;

    public Canvas outputCanvas;
    public Bitmap outputBitmap;

    public Bitmap backupBitmap;

    public boolean hasChanges;
    public boolean isProcessing;

    public Bitmap beautyBitmap;
    public Canvas beautyCanvas;
    private Rect srcBounds;
    private Rect clipRect;
    private Rect faceRect2;
    /**
     * Sets iterated by onDraw. BrushPoint keeps identity equality, so two points at the same spot
     * are separate entries, and their drawing order is not defined.
     */
    private HashSet<BrushPoint> touchPoints;
    private HashSet<BrushPoint> brushStrokes;
    /**
     * Half the side of the square patch, in view pixels, taken around each touch point.
     */
    private int radius;
    private RectF touchRect;
    private Matrix inverseMatrix;
    private RectF mappedRect;

    public MakeupView(Context context, Bitmap bitmap) {
        super(context);
        this.drawEnabled = true;
        this.eraseMode = false;
        this.zoomEnabled = false;
        this.cropEnabled = false;
        this.smoothEnabled = false;
        this.whitenEnabled = false;
        this.dirty = false;
        this.bitmapPaint = new Paint();
        this.touchState = new EditState();
        this.scratchCanvas = new Canvas();
        this.appContext = context;
        this.sourceImage = bitmap;
        // Bilinear filtering for bitmaps drawn scaled through viewMatrix or into the patch
        // rectangles.
        this.bitmapPaint.setFilterBitmap(true);
        this.basePaint = new Paint();
        this.basePaint2 = new Paint();
        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(1.0f);
        this.borderPaint.setColor(Color.BLACK);
        this.shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shadePaint.setColor(2147450704);
        this.shadePaint.setStyle(Paint.Style.FILL);
        this.circlePaint = new Paint();
        this.circlePaint.setColor(Color.WHITE);
        // Stroke width has no effect on FILL drawing, and the colour is replaced for each brush
        // point in onDraw.
        this.circlePaint.setStrokeWidth(3.0f);
        this.circlePaint.setStyle(Paint.Style.FILL);
        this.circlePaint.setAntiAlias(true);
        this.contourPoints = new ArrayList();
        this.landmarkList = new ArrayList();
        this.lipPoints = new ArrayList();
        this.eyePoints = new ArrayList();
        this.browPoints = new ArrayList();
        this.cheekPoints = new ArrayList();
        this.noseBridgePoints = new ArrayList();
        this.hasChanges = false;
        this.isProcessing = false;
        // These are three independent mutable copies, so edits to one never touch sourceImage or
        // the others; sourceImage itself still supplies the size limits in onDraw.
        this.outputBitmap = this.sourceImage.copy(Bitmap.Config.ARGB_8888, true);
        this.outputCanvas = new Canvas(this.outputBitmap);
        this.backupBitmap = this.sourceImage.copy(Bitmap.Config.ARGB_8888, true);
        this.beautyBitmap = this.sourceImage.copy(Bitmap.Config.ARGB_8888, true);
        this.beautyCanvas = new Canvas(this.beautyBitmap);
    }

    public final void applyBeautyLayer() {
        // Drawn at the origin with no paint, so beautyBitmap is composited over outputBitmap with
        // normal alpha blending; both are copies of the same image and line up pixel for pixel.
        this.outputCanvas.drawBitmap(this.beautyBitmap, 0.0f, 0.0f, null);
    }

    public final String saveImage() {
        // Named by the current time in milliseconds, so two saves within the same millisecond use
        // the same file.
        String path = AppConstants.SAVE_DIRECTORY + File.separator + System.currentTimeMillis() + ".png";
        // Creates the save directory and any missing parents before the stream opens.
        new File(path).getParentFile().mkdirs();
        try {
            // The path is returned even if writing fails, with no file there, so callers check
            // that it exists.
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            // PNG is lossless, so the quality argument of 100 is ignored.
            this.outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed so no broken image is left at path.
            new File(path).delete();
        }
        return path;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.outputBitmap, this.viewMatrix, this.bitmapPaint);
        if (this.brushStrokes != null) {
            for (BrushPoint brushPoint : this.brushStrokes) {
                float[] centre = new float[]{(float) brushPoint.normX, (float) brushPoint.normY};
                this.viewMatrix.mapPoints(centre);
                // Set before the branch, so both marker kinds use this point's colour for the
                // small dot or the full circle.
                this.circlePaint.setColor(brushPoint.color);
                if (brushPoint.colorIndex == -1) {
                    // Radii are in image pixels and mapRadius scales them to the view. Example:
                    // brushSize 40 at view scale 0.5 gives a shaded circle of radius 10 and a dot
                    // of radius 2.
                    canvas.drawCircle(centre[0], centre[1], this.viewMatrix.mapRadius((float) (this.brushSize / 2)), this.shadePaint);
                    canvas.drawCircle(centre[0], centre[1], this.viewMatrix.mapRadius((float) (this.brushSize / 10)), this.circlePaint);
                } else {
                    // The filled circle and its black outline share the same mapped radius.
                    canvas.drawCircle(centre[0], centre[1], this.viewMatrix.mapRadius((float) brushPoint.brushRadius), this.circlePaint);
                    canvas.drawCircle(centre[0], centre[1], this.viewMatrix.mapRadius((float) brushPoint.brushRadius), this.borderPaint);
                }
            }
        }
        if (this.touchPoints != null) {
            for (BrushPoint touchPoint : this.touchPoints) {
                int x = touchPoint.pointX;
                int y = touchPoint.pointY;
                // isDragging selects clipRect and isScaling selects faceRect2 as the target. The
                // target switches only when the touch enters the current one: dragging with the
                // touch inside clipRect moves to faceRect2, scaling with the touch inside
                // faceRect2 moves back to clipRect, and otherwise the current target stays. With
                // both flags false, as at the start, clipRect is chosen.
                if (this.clipRect.contains(x, y) && this.touchState.isDragging
                        || (!this.faceRect2.contains(x, y) || !this.touchState.isScaling) && !this.touchState.isDragging && this.touchState.isScaling) {
                    this.touchState.isDragging = false;
                    this.touchState.isScaling = true;
                } else {
                    this.touchState.isDragging = true;
                    this.touchState.isScaling = false;
                }
                // The 2*radius square is shifted, not shrunk, at the left and top edges. Example:
                // radius 50 and touch (30, 200) give left 0, top 150 and the square
                // (0,150)-(100,250).
                int left = x >= this.radius ? x - this.radius : 0;
                int top = y < this.radius ? 0 : y - this.radius;
                this.touchRect.left = left;
                this.touchRect.top = top;
                this.touchRect.right = this.radius * 2 + left;
                this.touchRect.bottom = this.radius * 2 + top;
                // Inverting viewMatrix turns the view square into the matching region of the
                // image.
                this.viewMatrix.invert(this.inverseMatrix);
                this.inverseMatrix.mapRect(this.mappedRect, this.touchRect);
                // Keep the source rectangle inside the image bounds.
                if (this.mappedRect.left < 0.0f) {
                    // Each edge clamp shifts the rectangle and keeps its size, so the patch scale
                    // stays the same near the border. Example: left -12 and right 88 become 0 and
                    // 100.
                    this.mappedRect.right = this.mappedRect.right - this.mappedRect.left;
                    this.mappedRect.left = 0.0f;
                }
                if (this.mappedRect.top < 0.0f) {
                    this.mappedRect.bottom = this.mappedRect.bottom - this.mappedRect.top;
                    this.mappedRect.top = 0.0f;
                }
                if (this.mappedRect.right > ((float) this.sourceImage.getWidth())) {
                    this.mappedRect.left = this.mappedRect.left - (this.mappedRect.right - ((float) this.sourceImage.getWidth()));
                    this.mappedRect.right = (float) this.sourceImage.getWidth();
                }
                if (this.mappedRect.bottom > ((float) this.sourceImage.getHeight())) {
                    this.mappedRect.top = this.mappedRect.top - (this.mappedRect.bottom - ((float) this.sourceImage.getHeight()));
                    this.mappedRect.bottom = (float) this.sourceImage.getHeight();
                }
                this.mappedRect.round(this.srcBounds);
                if (this.touchState.isDragging) {
                    // The region comes from beautyBitmap, not outputBitmap, and is stretched into
                    // the target rectangle, so the patch shows the beauty layer.
                    canvas.drawBitmap(this.beautyBitmap, this.srcBounds, this.clipRect, this.bitmapPaint);
                } else {
                    canvas.drawBitmap(this.beautyBitmap, this.srcBounds, this.faceRect2, this.bitmapPaint);
                }
            }
        }
    }

    /**
     * viewWidth and viewHeight are the new view size. The image is fitted inside the view
     * at its aspect ratio and centred. Example: view 1080x1920 and image 2000x3000 give scale
     * 0.54, an image of 1080x1620 and a vertical offset of 150.
     */
    protected final void onSizeChanged(int viewWidth, int viewHeight, int oldViewWidth, int oldViewHeight) {
        super.onSizeChanged(viewWidth, viewHeight, oldViewWidth, oldViewHeight);
        // A zero width or height would give a scale of 0, so the old matrix is kept until a real
        // size arrives.
        if (viewWidth > 0 && viewHeight > 0) {
            float width = (float) this.sourceImage.getWidth();
            float height = (float) this.sourceImage.getHeight();
            float min = Math.min(viewWidth / width, viewHeight / height);
            this.viewMatrix = new Matrix();
            this.viewMatrix.reset();
            this.viewMatrix.postScale(min, min);
            // The spare space is split evenly on both sides to centre the image.
            this.viewMatrix.postTranslate((viewWidth - width * min) / 2.0f, (viewHeight - height * min) / 2.0f);
            invalidate();
        }
    }
}
