/*
 * Lets the user whiten teeth by painting on a photo shown as two stacked views. The bottom view
 * holds either a whitened copy of the photo (previewBitmap, made with a GPUImage filter) or the
 * untouched photo, and the top view holds resultBitmap, which starts as a copy of the photo. Each
 * finger stroke in onTouch clears alpha in resultBitmap so the bottom layer shows through: over
 * the whitened copy this applies whitening, over the original it erases it. setTool swaps the
 * bottom layer and, through composeBitmaps, first flattens both layers into resultBitmap so
 * earlier strokes survive the swap. Done flattens once more, saves temp.png and returns its file
 * URI to the caller.
 */
package com.evnonex.beautyeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.glowlabels.android.ImageViewTouchAndDraw;
import com.glowlabels.android.ImageViewTouchBase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evnonex.beautyselfiecamera.beautylib.AppConstants;
import com.qcamera.photolab.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class WhittenTeethActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Only released here, in onDestroy, where it is recycled and set to null.
     */
    public static Bitmap sharedBitmap;
    Context context;
    protected final float unitScale = 1.0f;
    protected float lastX;
    protected float lastY;
    /**
     * Holds at most one curve segment in view coordinates; onTouch resets it after drawing each
     * segment.
     */
    protected Path strokePath;
    /**
     * originalView is the bottom layer and drawView the top layer; both are ImageViewTouchAndDraw
     * instances and are cast back to that type in onTouch.
     */
    private ImageViewTouchBase drawView, originalView;
    private Bitmap previewBitmap = null;
    private LinearLayout zoomButton, applyButton, eraseButton;
    private TextView zoomLabel, applyLabel, eraseLabel, editLabel;
    private ImageView zoomImage, applyImage, eraseImage, doneImage;
    private Paint strokePaint;
    private Context baseContext;
    /**
     * requestCode is sent back as the result code when the image changed; mode is the tool for the
     * first setTool call, 1 meaning apply and 2 erase.
     */
    private int requestCode = 500, mode = 1;
    /**
     * resultBitmap is the painted top layer, compositeBitmap a scratch flattening of both layers,
     * and originalImage the decoded input, which also serves as the erase underlay.
     */
    private Bitmap resultBitmap = null, compositeBitmap, originalImage;
    /**
     * maskCanvas always draws into resultBitmap and gets a new matrix on every touch;
     * compositeCanvas draws into compositeBitmap.
     */
    private Canvas maskCanvas, compositeCanvas;
    private String imagePath;
    /**
     * Set by any touch and by the Apply and Erase buttons; on Done it decides whether a new file
     * is written and which result code is sent.
     */
    private Boolean resultChanged = false;
    private int imageHeight = 0, imageWidth = 0;
    /**
     * restoring is true only for the first setTool call made from onCreate; zoomMode sends touches
     * to pan and zoom instead of painting.
     */
    private boolean restoring, zoomMode;

    public WhittenTeethActivity() {
        this.restoring = false;
        this.zoomMode = false;
        this.compositeCanvas = null;
        this.compositeBitmap = null;
        this.originalImage = null;
    }

    /**
     * Returns null on any exception or OutOfMemoryError, and onCreate then closes the screen.
     */
    private Bitmap applyWhitening(Bitmap sourceBitmap) {
        try {
            GPUImage gpuImage = new GPUImage(this);
            gpuImage.setFilter(FilterFactory.createFilter(context));
            gpuImage.setImage(sourceBitmap);
            return gpuImage.getBitmapWithFilterApplied(sourceBitmap);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e2) {
            return null;
        }
    }

    /**
     * filename is a directory: the bitmap is written as temp.png inside it and that full path is
     * returned, e.g. "/dir" gives "/dir/temp.png". The path is returned even when writing failed,
     * with no file there, so callers check that it exists.
     */
    public static String saveBitmap(String filename, Bitmap bitmap) {
        new File(filename).mkdirs();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;
        filename = filename + File.separator + "temp.png";
        try {
            File file = new File(filename);
            if (file.exists()) {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                file.createNewFile();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            OutputStream fOut = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } catch (NullPointerException e22) {
                e22.printStackTrace();
            } finally {
                fOut.close();
            }
        } catch (FileNotFoundException e3) {
            e3.printStackTrace();
        } catch (IOException e4) {
            // A partly written file must not pass for a saved image.
            new File(filename).delete();
        }
        return filename;
    }

    /**
     * Bakes the current look into resultBitmap: the underlay and the top layer are drawn into
     * compositeBitmap, then resultBitmap is replaced by a new bitmap holding that picture. Both
     * inputs are drawn at the origin without scaling, so they must match imageWidth by
     * imageHeight.
     */
    private void composeBitmaps(Bitmap imageBitmap, Bitmap strokeBitmap) {
        if (this.compositeBitmap != null) {
            this.compositeBitmap.recycle();
            this.compositeBitmap = null;
        }
        this.compositeBitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
        this.compositeCanvas = new Canvas();
        this.compositeCanvas.setBitmap(this.compositeBitmap);
        // The second argument is normally resultBitmap itself, as drawView's drawable, so it has
        // to be drawn here before resultBitmap is recycled below.
        this.compositeCanvas.drawBitmap(imageBitmap, 0.0f, 0.0f, null);
        this.compositeCanvas.drawBitmap(strokeBitmap, 0.0f, 0.0f, null);
        if (this.resultBitmap != null) {
            this.resultBitmap.recycle();
            this.resultBitmap = null;
            // After the copy below, holes punched earlier in the old top layer are filled with
            // whatever the underlay showed through them.
            this.resultBitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
        }
        this.maskCanvas = new Canvas();
        this.maskCanvas.setBitmap(this.resultBitmap);
        this.maskCanvas.drawBitmap(this.compositeBitmap, 0.0f, 0.0f, null);
    }

    private static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * A nonzero composite flattens the layers before switching; tool 1 puts the whitened preview
     * under the top layer and tool 2 the original photo, and any other tool changes nothing. On
     * the first call, flagged by restoring, the Reset setters are used and no flattening is done,
     * since nothing has been painted yet.
     */
    public final void setTool(int composite, int tool) {
        if (this.restoring) {
            this.restoring = false;
            switch (tool) {
                case 1:
                    this.originalView.setImageBitmapReset(this.previewBitmap);
                    this.drawView.setImageBitmapReset(this.resultBitmap);
                    return;
                case 2:
                    this.originalView.setImageBitmapReset(this.originalImage);
                    this.drawView.setImageBitmapReset(this.resultBitmap);
                    return;
                default:
                    return;
            }
        }
        if (composite != 0) {
            // The bitmaps are read back from the views, so exactly what is on screen is flattened,
            // e.g. the preview underlay plus the punched top layer when switching from Apply to
            // Erase.
            composeBitmaps(((BitmapDrawable) this.originalView.getDrawable()).getBitmap(), ((BitmapDrawable) this.drawView.getDrawable()).getBitmap());
        }
        switch (tool) {
            case 1:
                this.originalView.setImageBitmap(this.previewBitmap);
                this.drawView.setImageBitmap(this.resultBitmap);
                // This activity is registered again as the touch handler each time a tool is
                // picked.
                this.drawView.setOnTouchListener(this);
                return;
            case 2:
                this.originalView.setImageBitmap(this.originalImage);
                this.drawView.setImageBitmap(this.resultBitmap);
                this.drawView.setOnTouchListener(this);
                return;
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        // RESULT_CANCELED with an empty intent tells the caller to keep its own image.
        setResult(RESULT_CANCELED, intent);
        this.resultChanged = Boolean.valueOf(false);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitten_teeth);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        this.context = this;
        this.imagePath = getIntent().getStringExtra("imagePath");
        // Width and height are read from this bitmap and size every layer created later.
        this.originalImage = BitmapFactory.decodeFile(this.imagePath);
        this.imageWidth = this.originalImage.getWidth();
        this.imageHeight = this.originalImage.getHeight();
        this.zoomButton = (LinearLayout) findViewById(R.id.whitten_button_zoom_img);
        this.applyButton = (LinearLayout) findViewById(R.id.whitten_button_apply_whitten);
        this.eraseButton = (LinearLayout) findViewById(R.id.whitten_button_erasor_img);
        this.originalView = (ImageViewTouchAndDraw) findViewById(R.id.whittenimg);
        this.drawView = (ImageViewTouchAndDraw) findViewById(R.id.whittenimg1);
        this.doneImage = (ImageView) findViewById(R.id.ivWhitteDone);
        this.drawView.setOnTouchListener(this);
        this.baseContext = getBaseContext();
        this.previewBitmap = applyWhitening(this.originalImage);
        // Without the whitened underlay Apply and Erase have nothing to show.
        if (this.previewBitmap == null) {
            Toast.makeText(this, "unsupported image file", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        this.strokePaint = new Paint();
        // Alpha 0 with DST_IN scales the destination by the paint's alpha, so every stroked pixel
        // of resultBitmap becomes transparent; the blur mask gives the cleared area a soft edge.
        this.strokePaint.setAlpha(0);
        this.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // 30 is only a start value; each ACTION_DOWN sets the width to 55.
        this.strokePaint.setStrokeWidth(30.0f);
        this.strokePaint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
        this.strokePaint.setFilterBitmap(false);
        this.strokePath = new Path();


        // resultBitmap begins as a copy of the photo, so the screen looks unchanged until a stroke
        // clears part of it.
        this.resultBitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
        this.maskCanvas = new Canvas();
        this.maskCanvas.setBitmap(this.resultBitmap);
        this.maskCanvas.drawBitmap(this.originalImage, 0.0f, 0.0f, null);
        // Makes the next setTool call take its first-time branch.
        this.restoring = true;
        setTool(0, this.mode);

        Typeface fontNormal = Typeface.createFromAsset(getAssets(), AppConstants.FONT_PATH);

        this.zoomImage = (ImageView) findViewById(R.id.img_whittenZoom);
        this.applyImage = (ImageView) findViewById(R.id.img_whittenApply);
        this.eraseImage = (ImageView) findViewById(R.id.img_whittenErase);

        this.zoomLabel = (TextView) findViewById(R.id.txt_whittenZoom);
        this.zoomLabel.setTypeface(fontNormal);

        this.applyLabel = (TextView) findViewById(R.id.txt_whittenApply);
        this.applyLabel.setTypeface(fontNormal);

        this.eraseLabel = (TextView) findViewById(R.id.txt_whittenErase);
        this.eraseLabel.setTypeface(fontNormal);

        this.editLabel = (TextView) findViewById(R.id.txt_whittenEdit);
        this.editLabel.setTypeface(fontNormal);

        this.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Apply and Erase both leave zoom mode and flatten the layers (composite 1) before
                // swapping the underlay.
                WhittenTeethActivity.this.resultChanged = Boolean.valueOf(true);
                WhittenTeethActivity.this.zoomMode = false;
                WhittenTeethActivity.this.setTool(1, 1);
            }
        });

        this.eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WhittenTeethActivity.this.resultChanged = Boolean.valueOf(true);
                WhittenTeethActivity.this.zoomMode = false;
                WhittenTeethActivity.this.setTool(1, 2);
            }
        });


        this.doneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // When something changed, the underlay and the top layer are flattened and saved
                // as temp.png under AppConstants.SAVE_DIRECTORY, and imagePath then points there.
                // Otherwise the incoming path is returned unchanged.
                if (WhittenTeethActivity.this.resultChanged) {
                    // Merge the background image with the painted layer before saving
                    Bitmap resultBmp = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
                    Bitmap originalBitmap = ((BitmapDrawable) originalView.getDrawable()).getBitmap();
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(resultBmp);
                    canvas.drawBitmap(originalBitmap, 0f, 0f, null);
                    // resultBitmap is drawn last, so its remaining pixels cover the underlay and
                    // its cleared pixels let the underlay show.
                    canvas.drawBitmap(resultBitmap, 0f, 0f, null);
                    resultBitmap = resultBmp;
                    imagePath = saveBitmap(AppConstants.SAVE_DIRECTORY, resultBitmap);
                }
                File file = new File(WhittenTeethActivity.this.imagePath);
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    Intent resultIntent = new Intent();
                    resultIntent.setData(uri);
                    // The caller gets requestCode (500) when the image changed and RESULT_CANCELED
                    // otherwise, with the file URI as data in both cases; if the file is missing,
                    // nothing is sent and the screen stays open.
                    WhittenTeethActivity.this.setResult(WhittenTeethActivity.this.resultChanged ? WhittenTeethActivity.this.requestCode : RESULT_CANCELED, resultIntent);
                    WhittenTeethActivity.this.resultChanged = Boolean.valueOf(false);
                    WhittenTeethActivity.this.finish();
                }
            }
        });

        this.zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Zoom mode stays on until Apply or Erase is pressed; pressing Zoom again has no
                // further effect.
                if (!WhittenTeethActivity.this.zoomMode) {
                    WhittenTeethActivity.this.zoomMode = true;
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled only when present and not yet recycled, so the nulls left when
        // onCreate finishes early are passed over.
        if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
            this.resultBitmap.recycle();
            this.resultBitmap = null;
            System.gc();
        }
        if (sharedBitmap != null && !sharedBitmap.isRecycled()) {
            sharedBitmap.recycle();
            sharedBitmap = null;
            System.gc();
        }
        if (this.compositeBitmap != null && !this.compositeBitmap.isRecycled()) {
            this.compositeBitmap.recycle();
            this.compositeBitmap = null;
            System.gc();
        }
        if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
            this.previewBitmap.recycle();
            this.previewBitmap = null;
            System.gc();
        }
        if (this.originalImage != null && !this.originalImage.isRecycled()) {
            this.originalImage.recycle();
            this.originalImage = null;
            System.gc();
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any touch, a pan or zoom included, counts as a change for Done.
        this.resultChanged = Boolean.valueOf(true);
        ImageViewTouchAndDraw imageView = (ImageViewTouchAndDraw) view;
        if (this.zoomMode) {
            // Both views switch to matrix scaling and receive the same event, so they pan and zoom
            // together and the two layers stay aligned.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            this.originalView.setScaleType(ImageView.ScaleType.MATRIX);
            try {
                ((ImageViewTouchAndDraw) this.originalView).setDrawMode(
                        ImageViewTouchAndDraw.DrawMode.IMAGE);
                ((ImageViewTouchAndDraw) this.drawView).setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                this.originalView.onTouchEvent(event);
                return imageView.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        // Map view coordinates onto the bitmap using the inverse of the image matrix
        Matrix baseMatrix = new Matrix();
        Matrix inverseMatrix = new Matrix(imageView.getImageMatrix());
        baseMatrix.reset();
        // Only the translation (entries 2 and 5) and the inverse scale (entries 0 and 4) are used,
        // so a view point (x, y) maps to ((x - tx) / sx, (y - ty) / sy). Example: scale 2 and
        // translation (100, 50) send a touch at (300, 250) to bitmap pixel (100, 100).
        float[] baseValues = getMatrixValues(inverseMatrix);
        // invert writes into the same matrix; baseValues was read before this, which is why the
        // translation comes from the uninverted values.
        inverseMatrix.invert(inverseMatrix);
        float[] inverseValues = getMatrixValues(inverseMatrix);
        baseMatrix.postTranslate(-baseValues[2], -baseValues[5]);
        baseMatrix.postScale(inverseValues[0], inverseValues[4]);
        // The stroke path stays in view coordinates and this canvas matrix converts it, so width
        // and blur scale too: a 55-pixel stroke at scale 2 clears about 27.5 bitmap pixels.
        this.maskCanvas.setMatrix(baseMatrix);
        switch (event.getAction()) {
            // Besides ACTION_DOWN, ACTION_UP and ACTION_MOVE below, any
            // other value only refreshes the view.
            case MotionEvent.ACTION_DOWN:
                float startX = event.getX();
                float startY = event.getY();
                // A press only starts a new path; nothing is drawn until the finger moves, so a
                // tap leaves the image unchanged.
                this.strokePath.reset();
                this.strokePath.moveTo(startX, startY);
                this.lastX = startX;
                this.lastY = startY;
                this.strokePaint.setStrokeWidth(55.0f);
                break;
            case MotionEvent.ACTION_UP:
                this.strokePath.reset();
                break;
            case MotionEvent.ACTION_MOVE:
                float stepX = event.getX();
                float stepY = event.getY();
                float dx = Math.abs(stepX - this.lastX);
                float dy = Math.abs(stepY - this.lastY);
                // Moves under one pixel on both axes are skipped and lastX/lastY keep the old
                // point, so small jitters add up until they pass the threshold.
                if (dx >= 1.0f || dy >= 1.0f) {
                    // Each segment runs from the previous midpoint to the new midpoint, bending
                    // through the last touch as control point. Example: last (10, 10) and new (20,
                    // 14) end the curve at (15, 12), where the next segment starts.
                    this.strokePath.quadTo(this.lastX, this.lastY, (this.lastX + stepX) / 2.0f,
                            (this.lastY + stepY) / 2.0f);
                    this.maskCanvas.drawPath(this.strokePath, this.strokePaint);
                    this.strokePath.reset();
                    this.strokePath.moveTo((this.lastX + stepX)
                            / 2.0f, (this.lastY + stepY) / 2.0f);
                    this.lastX = stepX;
                    this.lastY = stepY;
                    break;
                }
                break;
        }

        // Setting the same bitmap again makes the top view redraw after the canvas changed it.
        imageView.setImageBitmap(this.resultBitmap);
        return true;
    }


}
