/*
 * Loads the image whose file path arrives in the launching Intent and copies it into an OpenCV
 * RGBA matrix, sourceMat. Blemishes are then removed either automatically, by denoising the whole
 * matrix on a background task, or by hand, by tapping spots. Each tap blurs a small square of
 * sourceMat in place, cuts that square into a circle and appends a path, point, patch bitmap and
 * brush size to four parallel lists that the image view draws. Undo pops one entry from every
 * list. Done makes the view apply the lists, renders the drawing layout, saves it and returns the
 * file URI with result code 300.
 */
package com.evnonex.beautyeditor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evnonex.beautyselfiecamera.beautylib.AppConstants;
import com.evnonex.beautyselfiecamera.beautylib.CircleView;
import com.evnonex.beautyselfiecamera.beautylib.ContextHolder;
import com.evnonex.beautyselfiecamera.beautylib.ImageViewSpotSingleTap;
import com.evnonex.beautyselfiecamera.beautylib.ImageViewSpotSingleTap.DrawMode;
import com.evnonex.beautyselfiecamera.utils.BitmapSaver;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class BlemishActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ImageViewSpotSingleTap.OnSpotTapListener {

    static {
        // Runs once when the class loads, so the native library is present before onCreate builds
        // any Mat; onCreate calls initDebug again only to log whether it succeeded.
        OpenCVLoader.initDebug(); // load opencv_java lib
    }

    /**
     * Kept so DenoiseTask can build its progress dialog from the activity.
     */
    Context activityContext;


    private Drawable zoomDrawable;

    String imagePath;

    // the result code to be received in the parent activity
    private int resultCode = 300;

    private RelativeLayout zoomLayout;
    private LinearLayout brushSizeLayout, brushSizeOption1Layout, brushSizeOption2Layout, brushSizeOption3Layout, brushSizeOption4Layout, undoLayout;
    private LinearLayout beforeAfterLayout;

    private TextView autoButton, manualButton;

    private PorterDuff.Mode blendMode;

    /**
     * Becomes true after the first Auto run; later Auto runs skip denoising and show the stored
     * workingBitmap again.
     */
    private boolean imageLoaded = false;

    /**
     * Blocks repeat Auto clicks for 1000 ms; a delayed runnable clears it, not the task finishing.
     */
    private boolean autoInProgress = false;

    /**
     * Passed to every setHistory call; it stays false while editing and becomes true only when
     * Done is pressed.
     */
    private boolean isDone = false;
    private RelativeLayout drawLayout;

    private ImageView doneButton;
    private ImageView zoomImage;
    private TextView titleText;

    /**
     * Static so a new error toast can cancel the previous one instead of stacking behind it.
     */
    private static Toast errorToast;

    private static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    Bitmap originalBitmap = null;

    ImageViewSpotSingleTap imageView;
    /**
     * bitmapToMat copies the pixels, so taps and Auto change this matrix while originalBitmap
     * keeps the unedited image for the before/after view.
     */
    Mat sourceMat;

    private Path currentPath;
    private Point currentPoint;
    /**
     * bitmapHistory, brushSizeHistory, pointHistory and pathHistory are parallel: index i in each
     * describes the same tap. They are appended together in onSpotTap, popped together on undo and
     * cleared together in DenoiseTask, so they keep equal length.
     */
    private ArrayList<Bitmap> bitmapHistory = new ArrayList<>();
    /**
     * Stays 0 until Manual (which sets 20 while toggleCount is 0) or a size option (10, 15, 20 or
     * 25) is chosen.
     */
    private int brushSize = 0;
    private ArrayList<Integer> brushSizeHistory = new ArrayList<>();
    private ArrayList<Point> pointHistory = new ArrayList<>();

    private CircleView brushCircle1;
    private CircleView brushCircle2;
    private CircleView brushCircle3;
    private CircleView brushCircle4;


    /**
     * Counts zoom-button clicks; its parity picks the branch in onClick, and any value above 0
     * stops Manual from resetting the brush to 20.
     */
    int toggleCount = 0;

    private boolean drawingEnabled = false; // true while manual spot editing is active

    private ArrayList<Path> pathHistory = new ArrayList<>();

    /**
     * Never reassigned here, so after an Auto run the view's brush size is set to 0.
     */
    private int defaultBrushSize = 0;

    /**
     * Starts as the same object as originalBitmap, not a copy; Auto replaces it with a new
     * denoised bitmap.
     */
    private Bitmap workingBitmap = null;
    /**
     * Holds the latest circular patch produced by a tap.
     */
    private Bitmap scaledBitmap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.qcamera.photolab.R.layout.blemish_activity);
        activityContext = this;
        ContextHolder.context = activityContext;

        Log.i("ly", "OpenCV library load!");
        if (OpenCVLoader.initDebug()) {
            Log.i("ly", "OpenCV load  successfully");
        } else {
            Log.e("ly", "OpenCV load not successfully");
        }

        // load the image from the path passed in the intent
        try {

            Intent intent = getIntent();
            // A missing extra gives null, and new File(null) throws NullPointerException, which
            // lands in the catch below.
            imagePath = intent.getStringExtra("imagePath");

            try (FileInputStream imageStream = new FileInputStream(new File(imagePath))) {
                originalBitmap = BitmapFactory.decodeStream(imageStream);
            }

            // decodeStream returns null for data it cannot decode, so getHeight throws here and
            // the catch shows the toast and closes the screen.
            sourceMat = new Mat(originalBitmap.getHeight(), originalBitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(originalBitmap, sourceMat);

            workingBitmap = originalBitmap;
        } catch (Exception e) {
            if (errorToast != null)
                errorToast.cancel();
            errorToast = Toast.makeText(getApplicationContext(), "Image not supported ", Toast.LENGTH_LONG);
            errorToast.show();
            // The return stops onCreate before any view code reads the null sourceMat.
            finish();
            return;
        }

        zoomDrawable = getResources().getDrawable(com.qcamera.photolab.R.drawable.ic_zoom);
        // set the default blend mode
        blendMode = PorterDuff.Mode.MULTIPLY;
        brushCircle1 = (CircleView) findViewById(com.qcamera.photolab.R.id.sizeView1);
        brushCircle2 = (CircleView) findViewById(com.qcamera.photolab.R.id.sizeView2);
        brushCircle3 = (CircleView) findViewById(com.qcamera.photolab.R.id.sizeView3);
        brushCircle4 = (CircleView) findViewById(com.qcamera.photolab.R.id.sizeView4);

        // All four circles start in the separator color, so no size shows as selected until one is
        // tapped.
        brushCircle1.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
        brushCircle2.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
        brushCircle3.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
        brushCircle4.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        drawLayout = (RelativeLayout) findViewById(com.qcamera.photolab.R.id.layout);

        // the main image view
        imageView = (ImageViewSpotSingleTap) findViewById(com.qcamera.photolab.R.id.faceDetection);
        // Sizes the view to the image's pixel width and height; onSpotTap checks tap points
        // against the same cols and rows.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = sourceMat.cols();
        params.height = sourceMat.rows();
        imageView.setLayoutParams(params);

        imageView.setBrushSize(brushSize);

        imageView.setOnTapListener(this);
        imageView.setDisplayType(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageView.setImageBitmap(workingBitmap);

        zoomLayout = (RelativeLayout) findViewById(com.qcamera.photolab.R.id.zoomLayout);
        brushSizeLayout = (LinearLayout) findViewById(com.qcamera.photolab.R.id.sizeLayout);
        brushSizeOption1Layout = (LinearLayout) findViewById(com.qcamera.photolab.R.id.sizeLayou1);
        brushSizeOption2Layout = (LinearLayout) findViewById(com.qcamera.photolab.R.id.sizeLayou2);
        brushSizeOption3Layout = (LinearLayout) findViewById(com.qcamera.photolab.R.id.sizeLayou3);
        brushSizeOption4Layout = (LinearLayout) findViewById(com.qcamera.photolab.R.id.sizeLayou4);

        undoLayout = (LinearLayout) findViewById(com.qcamera.photolab.R.id.undoLayout);
        beforeAfterLayout = (LinearLayout) findViewById(com.qcamera.photolab.R.id.beforeAfterLayout);
        // A touch listener, not a click listener, so press and release can be handled separately.
        beforeAfterLayout.setOnTouchListener(this);

        doneButton = (ImageView) findViewById(com.qcamera.photolab.R.id.ivBlemishDone);
        doneButton.setOnClickListener(this);

        undoLayout.setOnClickListener(this);
        brushSizeOption1Layout.setOnClickListener(this);
        brushSizeOption2Layout.setOnClickListener(this);
        brushSizeOption3Layout.setOnClickListener(this);
        brushSizeOption4Layout.setOnClickListener(this);

        autoButton = (TextView) findViewById(com.qcamera.photolab.R.id.txtAuto);
        autoButton.setOnClickListener(this);

        manualButton = (TextView) findViewById(com.qcamera.photolab.R.id.txtManual);
        manualButton.setOnClickListener(this);

        titleText = (TextView) findViewById(com.qcamera.photolab.R.id.txt_blemishEdit);
        zoomImage = (ImageView) findViewById(com.qcamera.photolab.R.id.zoomView);
        zoomImage.setOnClickListener(this);

        Typeface typeface = Typeface.createFromAsset(getAssets(), AppConstants.FONT_PATH);
        autoButton.setTypeface(typeface);
        manualButton.setTypeface(typeface);
        titleText.setTypeface(typeface);
    }

    @Override
    public boolean onTouch(View currentView, MotionEvent event) {

        // Holding the before/after button shows the original and lifting (or a cancelled
        // gesture) restores the edit.
        // Returning true keeps the gesture, so ACTION_UP arrives here.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                imageView.setShowOriginal(true, originalBitmap);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                imageView.setShowOriginal(false, originalBitmap);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Listener for manual spot editing
     */

    @Override
    public void onSpotTap(float[] pts) {

        // Taps are ignored and nothing is recorded while drawingEnabled is false: before Manual or
        // the zoom button is used, and after Auto.
        if (drawingEnabled) {
            Mat smallMat = new Mat();

            int width = sourceMat.cols();
            int height = sourceMat.rows();

            org.opencv.core.Rect rect = new org.opencv.core.Rect();

            // cast the points to find the surrounding area
            int x = (int) pts[0], y = (int) pts[1];

            // A fresh Path and Point are made for every tap because the history lists keep
            // references to them.
            currentPath = new Path();
            currentPath.reset();
            currentPoint = new Point();
            currentPoint.x = x;
            currentPoint.y = y;

            // if points are within bounds, continue
            if (x >= 0 && y >= 0 && x <= width && y <= height) {
                pointHistory.add(currentPoint);
                // set the points of the rect according to the surroundings
                rect.x = x > 4 ? x - 4 : 0;
                rect.y = y > 4 ? y - 4 : 0;
                rect.width = (x + 4) < width ? (x + 4) - rect.x : width - rect.x;
                rect.height = (y + 4) < height ? (y + 4) - rect.y : height - rect.y;

                // start the current path at the tapped point
                currentPath.moveTo(x, y);

                pathHistory.add(currentPath);

                // grab this region of interest from the main mat and put it into this sub mat
                // A submat is a view on sourceMat's data, so filtering it in place also changes
                // those pixels of sourceMat. Later taps and Auto then see the result.
                Mat subMat = sourceMat.submat(rect);

                // filter the sub mat only
                org.opencv.imgproc.Imgproc.blur(subMat, subMat, new org.opencv.core.Size(brushSize, brushSize));

                // A zero Size makes OpenCV derive the Gaussian kernel size from sigma 3.
                org.opencv.imgproc.Imgproc.GaussianBlur(subMat, subMat, new org.opencv.core.Size(0, 0), 3);

                // The patch must be copied out before the release below; the bitmap is sized to
                // the submat so matToBitmap accepts it.
                scaledBitmap = Bitmap.createBitmap(subMat.cols(), subMat.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(subMat, scaledBitmap);

                // Only the submat header is released; sourceMat still holds the data, so the
                // blurred pixels remain in it.
                subMat.release(); // frees the sub mat's native memory

                scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(), false);

                Bitmap output = Bitmap.createBitmap(scaledBitmap
                        .getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(output);
                Paint paint = new Paint();

                Rect patchBounds = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());

                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0); //transparent

                // A white circle on a transparent bitmap becomes the mask. For an 8x8 patch the
                // centre is (4.7, 4.7) and the radius 4.1, so the corners stay transparent.
                paint.setColor(Color.WHITE);

                canvas.drawCircle(scaledBitmap.getWidth() / 2 + 0.7f, scaledBitmap.getHeight() / 2 + 0.7f, scaledBitmap.getWidth() / 2 + 0.1f, paint);

                // SRC_IN keeps patch pixels only where the circle set alpha, which trims the
                // square to a disc.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(10);
                paint.setFilterBitmap(false);

                canvas.drawBitmap(scaledBitmap, patchBounds, patchBounds, paint);
                scaledBitmap = output;


                // The four lists grow together here, then the whole history goes to the view,
                // which draws the patches.
                brushSizeHistory.add(brushSize);

                bitmapHistory.add(scaledBitmap);

                imageView.setHistory(isDone, pathHistory, pointHistory, bitmapHistory, brushSizeHistory);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case com.qcamera.photolab.R.id.ivBlemishDone:

                // The flag is set first so the later setHistory calls from undo or taps also pass
                // true.
                isDone = true;

                // apply the edit history to the image
                imageView.setHistory(true, pathHistory, pointHistory, bitmapHistory, brushSizeHistory);
                imageView.applyChanges();

                drawLayout.setDrawingCacheEnabled(true);

                // The drawing cache is the layout as rendered on screen, so the saved file has the
                // layout's size rather than sourceMat's resolution.
                Bitmap finalBitmap = drawLayout.getDrawingCache();
                String savedPath = BitmapSaver.saveBitmap(AppConstants.SAVE_DIRECTORY, finalBitmap);
                // This must come after saveBitmap, which reads the cache bitmap.
                drawLayout.destroyDrawingCache();

                Intent returnIntent = new Intent();
                // The caller gets a file URI with code 300 (resultCode), not RESULT_OK, and must
                // check for that value.
                returnIntent.setData(Uri.fromFile(new File(savedPath)));
                setResult(resultCode, returnIntent);
                finish();
                break;
            case com.qcamera.photolab.R.id.txtAuto:

                // Auto hides the zoom controls and turns off tap editing before the task starts.
                zoomImage.setBackgroundDrawable(zoomDrawable);
                zoomLayout.setVisibility(View.INVISIBLE);
                drawingEnabled = false;

                if (!autoInProgress) {
                    autoInProgress = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            autoInProgress = false;
                        }
                    }, 1000);
                    // THREAD_POOL_EXECUTOR runs the task beside other AsyncTasks instead of
                    // queueing it on the serial executor.
                    new DenoiseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;

            case com.qcamera.photolab.R.id.txtManual:

                // Manual sets 20 only while the zoom button has never been clicked; after that it
                // keeps the current brushSize, which is 0 if no size option was chosen.
                if (toggleCount == 0) {
                    zoomImage.setBackgroundDrawable(zoomDrawable);
                    brushSize = 20;
                }
                imageView.setBrushSize(brushSize);

                zoomLayout.setVisibility(View.VISIBLE);
                drawingEnabled = true;
                break;

            case com.qcamera.photolab.R.id.undoLayout:

                // pathHistory's size stands for all four lists because they keep equal length. The
                // blur already written into sourceMat stays; only what the view draws from the
                // lists changes.
                if (pathHistory.size() > 0) {
                    pathHistory.remove(pathHistory.size() - 1);
                    pointHistory.remove(pointHistory.size() - 1);
                    bitmapHistory.remove(bitmapHistory.size() - 1);
                    brushSizeHistory.remove(brushSizeHistory.size() - 1);
                    imageView.setHistory(isDone, pathHistory, pointHistory, bitmapHistory, brushSizeHistory);
                }
                break;

            case com.qcamera.photolab.R.id.zoomView:

                // Odd counts (first click, third click) hide the size panel and even counts show
                // it. Both branches switch the view between DRAW and IMAGE and turn tap editing
                // on.
                toggleCount++;

                if (toggleCount % 2 == 0) {

                    zoomImage.setBackgroundDrawable(zoomDrawable);
                    brushSizeLayout.setVisibility(View.VISIBLE);

                    drawingEnabled = true;

                    DrawMode drawMode = imageView.getDrawMode();
                    applyDrawMode(drawMode == DrawMode.IMAGE ? DrawMode.DRAW : DrawMode.IMAGE);
                } else {
                    zoomImage.setBackgroundDrawable(zoomDrawable);
                    brushSizeLayout.setVisibility(View.INVISIBLE);
                    drawingEnabled = true;

                    DrawMode drawMode = imageView.getDrawMode();
                    applyDrawMode(drawMode == DrawMode.DRAW ? DrawMode.IMAGE : DrawMode.DRAW);
                }
                break;

            // Each size option colors its own circle as active, resets the other three, redraws
            // them and sets the brush to 10, 15, 20 or 25.
            case com.qcamera.photolab.R.id.sizeLayou1:

                brushCircle1.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.drawable_active));
                brushCircle2.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
                brushCircle3.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
                brushCircle4.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));

                invalidateCircles();

                brushSize = 10;

                imageView.setBrushSize(brushSize);
                break;

            case com.qcamera.photolab.R.id.sizeLayou2:

                brushCircle1.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
                brushCircle2.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.drawable_active));
                brushCircle3.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
                brushCircle4.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
                invalidateCircles();
                brushSize = 15;

                imageView.setBrushSize(brushSize);
                break;

            case com.qcamera.photolab.R.id.sizeLayou3:

                brushCircle1.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
                brushCircle2.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
                brushCircle3.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.drawable_active));
                brushCircle4.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
                invalidateCircles();

                brushSize = 20;

                imageView.setBrushSize(brushSize);
                break;

            case com.qcamera.photolab.R.id.sizeLayou4:

                brushCircle1.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
                brushCircle2.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
                brushCircle3.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.seperator));
                brushCircle4.paint.setColor(getResources().getColor(com.qcamera.photolab.R.color.drawable_active));
                invalidateCircles();
                brushSize = 25;

                imageView.setBrushSize(brushSize);
                break;
        }

    }

    /**
     * call this to set the draw mode of the imageview
     *
     * @param mode the new draw mode
     */

    private void applyDrawMode(DrawMode mode) {
        imageView.setDrawMode(mode);
    }

    /**
     * Invalidates all color circle views
     */

    private void invalidateCircles() {
        // Paint colors are changed directly on the views' fields, so they redraw only after
        // invalidate.
        brushCircle1.invalidate();
        brushCircle2.invalidate();
        brushCircle3.invalidate();
        brushCircle4.invalidate();
    }

    /**
     * Background task for the automatic mode
     */

    final class DenoiseTask extends AsyncTask {


        AlertDialog progressDialog;

        private DenoiseTask() {
            // Built in the constructor, which runs on the UI thread when Auto is clicked.
            progressDialog = new SpotsDialog(activityContext, com.qcamera.photolab.R.style.Custom);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //show dialog
            progressDialog.setCancelable(false);


            progressDialog.show();

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // Only the first run denoises. It clears the tap history and denoises sourceMat in
            // place, spots blurred by earlier taps included.
            if (!imageLoaded) {

                pathHistory.clear();
                pointHistory.clear();
                bitmapHistory.clear();
                brushSizeHistory.clear();

                Photo.fastNlMeansDenoising(sourceMat, sourceMat);

                // A new bitmap sized to the matrix receives the denoised pixels and becomes
                // workingBitmap.
                workingBitmap = Bitmap.createBitmap(sourceMat.cols(), sourceMat.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(sourceMat, workingBitmap);
                return workingBitmap;
            }
            // Later runs return the bitmap from the first run unchanged.
            return workingBitmap;
        }

        @Override
        protected void onPostExecute(Object bmp) {
            super.onPostExecute(bmp);
            //hide dialog
            progressDialog.dismiss();

            // Set on the UI thread after the first run, which makes every later Auto run skip
            // denoising.
            imageLoaded = true;

            imageView.setImageBitmap((Bitmap) bmp);
            // defaultBrushSize is 0, so the view's brush resets after Auto.
            imageView.setBrushSize(defaultBrushSize);
        }
    }
}
