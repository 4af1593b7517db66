/*
 * Loads the photo named by the "imagePath" extra, shows it inside a FrameLayout sized to the
 * bitmap, and runs dlib face detection in a background task that fills the eye, cheek and bounds
 * fields. Tapping an accessory category (hair, crown, necklace, hairband, goggles, earrings) works
 * out a sticker size and position from those fields and loads that category's thumbnails into the
 * recycler. Tapping a thumbnail then renders the drawable at that size and adds it over the photo
 * as an ImageLayer, or two layers for earrings; after a hair pattern, the colour tab tints that
 * layer instead. Save flattens the frame into resultBitmap, and Done also writes a PNG and returns
 * its file Uri as the activity result. Category taps depend on detection having finished, which
 * each of them checks through rightEyeLandmarks.
 */
package com.evnonex.beautyeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnonex.beautyselfiecamera.beautylib.AppConstants;
import com.evnonex.beautyselfiecamera.beautylib.ColorPalette;
import com.evnonex.beautyselfiecamera.beautylib.FilterColorAdapter;
import com.evnonex.beautyselfiecamera.beautylib.ImageLayer;
import com.evnonex.beautyselfiecamera.beautylib.Landmark;
import com.evnonex.beautyselfiecamera.beautylib.LandmarkSet;
import com.evnonex.beautyselfiecamera.beautylib.RecyclerTouchListener;
import com.evnonex.beautyselfiecamera.beautylib.StickerAdapter;
import com.evnonex.beautyselfiecamera.utils.BitmapSaver;
import com.qcamera.photolab.R;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.FaceLandmark;
import com.tzutalin.dlib.VisionDetRet;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AccessoriesActivity extends AppCompatActivity implements View.OnClickListener {
    private static Toast toast;
    /**
     * Replaced by a new empty list in each onCreate; FaceDetectTask appends every point of every
     * detected face to it, tagged with the point's index within its face.
     */
    public static List<Landmark> landmarks;
    /**
     * Left, top, right and bottom of the detected face; each loop pass overwrites it, so after
     * several faces it holds the last one. It is passed with the landmarks to LandmarkSet.
     */
    public static int[] faceBox;
    /**
     * Holds the same four edges as faceBox, in Rect form.
     */
    public static Rect faceRect;
    LandmarkSet faceProcessor;
    private ImageView doneButton;
    private RelativeLayout accessoriesRelative;
    private RelativeLayout expandLayout;
    private RelativeLayout bottomLayout;
    private LinearLayout closeStickerLayout;
    Context appContext;
    private ImageView crownImage;
    private LinearLayout crownLayout;
    private TextView crownText;
    private ImageView earImage;
    private LinearLayout earRingsLayout;
    private TextView earText;
    /**
     * Top-left position of the next non-earring sticker, in bitmap pixels; set by a category tap
     * and read when a thumbnail is picked.
     */
    int stickerX;
    int stickerY;
    private ImageView gogglesImage;
    private LinearLayout gogglesLayout;
    private TextView gogglesText;
    private TextView hairColorText;
    private ImageView hairImage;
    private LinearLayout hairLayout;
    private TextView patternText;
    private TextView hairText;
    private ImageView hairbandImage;
    private LinearLayout hairbandLayout;
    private TextView hairbandText;
    private boolean busy = false;
    FrameLayout stickersView;
    /**
     * Left earring position, read only in the earMode branch of the item listener.
     */
    int earLeftX;
    int earLeftY;
    private List<Landmark> leftEyeLandmarks = new ArrayList();
    private List<Landmark> leftCheekLandmarks = new ArrayList();
    private FilterColorAdapter colorAdapter;
    private ImageView necklaceImage;
    private LinearLayout necklaceLayout;
    private TextView necklaceText;
    /**
     * Starts as the decoded photo; captureStickerView replaces it with the flattened frame, and
     * saveResultImage writes whatever it holds.
     */
    private Bitmap resultBitmap = null;
    int earRightX;
    int earRightY;
    private List<Landmark> rightEyeLandmarks = new ArrayList();
    private List<Landmark> rightCheekLandmarks = new ArrayList();
    private LinearLayout saveStickerLayout;
    private Bitmap sourceBitmap;
    private ImageView sourceImageView;
    /**
     * Size in pixels that the next thumbnail pick is rendered at; each category tap sets it from
     * the landmarks.
     */
    int stickerHeight;
    int stickerWidth;
    /**
     * Drawable ids indexed by recycler position while patternMode is on; null until the first
     * category tap.
     */
    int[] stickerResIds = null;
    private StickerAdapter patternAdapter;
    private RecyclerView stickersRecycler;
    private HorizontalScrollView stickerScrollView;
    private TextView accessoriesText;
    /**
     * Sent with setResult when Done finds the saved file.
     */
    private int resultCode = 400;
    Animation scaleAnimation;
    LinearLayout colorPatternLayout;
    String shapeDataPath;
    /**
     * Passed to every new ImageLayer: 0 for hair, 120 for every other category.
     */
    int borderAlpha;
    /**
     * Taken from LandmarkSet.bounds once detection gets through; null before that.
     */
    Rect faceBounds;
    LinearLayout hairColorLayout;
    LinearLayout hairPatternLayout;
    /**
     * Set true by the hair category and hair pattern tabs, and false by the other categories and
     * by close, save and Done. A pattern pick copies it into colorSelectionPending.
     */
    Boolean hairMode;
    /**
     * True only after a hair pattern was added, which opens the colour tab; close, save, Done,
     * earring picks and non-hair picks clear it.
     */
    Boolean colorSelectionPending = Boolean.valueOf(false);
    /**
     * True means a thumbnail tap adds a new layer from stickerResIds. False, set only by the
     * colour tab, means the tap tints stickerView with ColorPalette.colors[position].
     */
    boolean patternMode = true;
    /**
     * The last non-earring layer added; colour picks replace its bitmap.
     */
    ImageLayer stickerView;
    /**
     * Set true by the earrings tab and false by the other five category tabs; the colour and
     * pattern tabs leave it unchanged.
     */
    boolean earMode = false;
    /**
     * Untinted render of the latest pick; every colour tint starts from it, so tints replace each
     * other instead of stacking.
     */
    Bitmap stickerBitmap = null;
    /**
     * How long busy stays set after a Done tap.
     */
    private int delayMillis = 1000;


    /**
     * Stretches the drawable to fill the whole width by height bitmap, so a thumbnail drawn at
     * another aspect ratio is distorted to the size the category chose. For example, a 100x100
     * drawable rendered at 240x102 comes out squashed vertically.
     */
    public static Bitmap createBitmapFromDrawable(Drawable drawable, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(c);
        return b;
    }

    /**
     * Cancelling the previous toast makes a new message replace it instead of queuing behind it.
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    // Copies the bundled landmark model to shapeDataPath.
    private void copyShapePredictor() {
        // The raw resource is streamed in 4096-byte chunks, so the model is never held whole in
        // memory.
        InputStream inputStream = getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
        FileOutputStream outputStream;
        // If the output file cannot be opened, no file is created and the input is closed, so the
        // exists check in doInBackground retries the copy on the next run.
        try {
            outputStream = new FileOutputStream(shapeDataPath);
        } catch (Exception e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return;
        }
        try {
            byte[] buffer = new byte[4096];
            while (true) {
                int bytesRead = inputStream.read(buffer);
                // InputStream.read returns -1 at end of stream, and 0 only for an empty buffer, so
                // either value ends the loop.
                if (bytesRead <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream.close();
        } catch (Throwable ignored) {
            // A failed copy leaves no partial model, which the next run would take as copied.
            try {
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new File(shapeDataPath).delete();
        }
    }

    /**
     * Each save gets a new file name from the current time in milliseconds. The path is returned
     * even when writing throws, so the Done branch checks that the file exists before using it.
     * The quality argument does not change PNG output, since PNG is lossless.
     */
    private String saveResultImage() {
        String fileName = AppConstants.SAVE_DIRECTORY + System.currentTimeMillis() + ".png";
        new File(fileName).getParentFile().mkdirs();
        try {
            FileOutputStream outputStream = new FileOutputStream(fileName);
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Layers are unselected before the capture and selected again after, so the capture is taken
     * in their unselected state. The layers stay in stickersView above the updated photo, so later
     * picks and saves stack on top of the flattened result.
     */
    private void captureStickerView() {
        unselectStickers();
        stickersView.refreshDrawableState();
        stickersView.setDrawingCacheEnabled(true);
        // The cache is copied into a new bitmap before destroyDrawingCache frees it.
        resultBitmap = Bitmap.createBitmap(stickersView.getDrawingCache());
        sourceImageView.setImageBitmap(resultBitmap);
        stickersView.destroyDrawingCache();
        selectStickers();
    }


    /**
     * Only ImageLayer children are affected; the photo's ImageView in the same frame is skipped by
     * the instanceof check.
     */
    public final void unselectStickers() {
        for (int i = 0; i < stickersView.getChildCount(); i++) {
            if (stickersView.getChildAt(i) instanceof ImageLayer) {
                ((ImageLayer) stickersView.getChildAt(i)).unselect();
            }
        }
    }

    public final void selectStickers() {
        for (int i = 0; i < stickersView.getChildCount(); i++) {
            if (stickersView.getChildAt(i) instanceof ImageLayer) {
                ((ImageLayer) stickersView.getChildAt(i)).select();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // No setResult is called on this path, so the caller receives RESULT_CANCELED with no
        // data.
        super.onBackPressed();

    }

    /**
     * Every listener registered in onCreate except the root layout's routes here by view id.
     * Category branches only prepare size, position, mode and adapter; the recycler's item
     * listener later reads that state to add layers.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping empty space in the frame deselects every layer.
        if (id == R.id.stickersView) {
            unselectStickers();
        } else if (id == R.id.expandLayout) {
            hairMode = false;
            bottomLayout.setVisibility(View.GONE);
            stickerScrollView.setVisibility(View.VISIBLE);

        } else if (id == R.id.closeSticker) {
            hairMode = false;

            colorSelectionPending = false;
            selectStickers();
            selectStickers();
            bottomLayout.setVisibility(View.GONE);
            stickerScrollView.setVisibility(View.VISIBLE);
            if (stickerBitmap != null) {
                stickerBitmap = null;
            }

        } else if (id == R.id.saveSticker) {
            hairMode = false;
            colorSelectionPending = false;
            captureStickerView();
            bottomLayout.setVisibility(View.GONE);
            stickerScrollView.setVisibility(View.VISIBLE);
            if (stickerBitmap != null) {
                stickerBitmap = null;
            }

        } else if (id == R.id.hairLayout) {
            hairMode = true;
            colorPatternLayout.setVisibility(View.VISIBLE);
            patternMode = true;
            borderAlpha = 0;
            // rightEyeLandmarks starts as an empty list and is replaced only when FaceDetectTask
            // gets through detection. So this check also covers taps made before detection ends or
            // after it failed. Only this list is checked; the branches below still index the eye and
            // cheek lists directly.
            if (rightEyeLandmarks.size() > 0) {
                stickerWidth = (int) (((float) faceBounds.width()) * 2.0f);
                stickerHeight = stickerWidth;
                stickerX = (faceBounds.left + (faceBounds.width() / 2)) - (stickerWidth / 2);
                stickerY = (int) (((float) faceBounds.top) - (((float) faceBounds.height()) / 1.5f));
                bottomLayout.setVisibility(View.VISIBLE);
                stickerResIds = AppConstants.hairStickers;
                patternAdapter = new StickerAdapter(AppConstants.hairThumbnails);
                stickersRecycler.setAdapter(patternAdapter);
            } else {
                showToast("Could not find face...");
                bottomLayout.setVisibility(View.GONE);
            }
            earMode = false;
        } else if (id == R.id.crownLayout) {
            hairMode = false;

            colorPatternLayout.setVisibility(View.GONE);
            patternMode = true;
            borderAlpha = 120;
            if (rightEyeLandmarks.size() > 0) {
                // Bounds 200 wide at left 100 and top 200 give 240x102, since 240*17/40 is 102 in
                // integer division. The crown sits at x 70 (shifted left by an eighth of its
                // width) and at y 98, so its bottom edge touches the top of the bounds.
                stickerWidth = (int) (((float) faceBounds.width()) * 1.2f);
                stickerHeight = (stickerWidth * 17) / 40;
                stickerX = (int) (((float) faceBounds.left) - (((float) stickerWidth) / 8.0f));
                stickerY = faceBounds.top - stickerHeight;
                bottomLayout.setVisibility(View.VISIBLE);
                stickerResIds = AppConstants.crownStickers;
                patternAdapter = new StickerAdapter(AppConstants.crownThumbnails);
                stickersRecycler.setAdapter(patternAdapter);
            } else {
                showToast("Could not find face...");
                bottomLayout.setVisibility(View.GONE);
            }
            earMode = false;
        } else if (id == R.id.necklaceLayout) {
            hairMode = false;

            colorPatternLayout.setVisibility(View.GONE);
            patternMode = true;
            borderAlpha = 120;
            if (rightEyeLandmarks.size() > 0) {
                // Necklace width is the horizontal gap between rightCheekLandmarks[1] and
                // leftCheekLandmarks[1], and height is 7/5 of it. It hangs height/2.5 below the ear
                // point. Points at x 120 and 260 with ear y 300 give 140x196 at x 120, y 378. A
                // gap of zero or less makes createBitmapFromDrawable fail.
                stickerWidth = (int) (rightCheekLandmarks.get(1).position.x - leftCheekLandmarks.get(1).position.x);
                stickerHeight = (stickerWidth * 7) / 5;
                stickerX = (int) leftCheekLandmarks.get(1).position.x;
                stickerY = (int) (((int) leftCheekLandmarks.get(1).position.y) + (stickerHeight / 2.5f));
                bottomLayout.setVisibility(View.VISIBLE);
                stickerResIds = AppConstants.necklaceStickers;
                patternAdapter = new StickerAdapter(AppConstants.necklaceThumbnails);
                stickersRecycler.setAdapter(patternAdapter);
            } else {
                showToast("Could not find face...");
                bottomLayout.setVisibility(View.GONE);
            }

            earMode = false;
        } else if (id == R.id.hairbandLayout) {
            hairMode = false;

            colorPatternLayout.setVisibility(View.GONE);
            patternMode = true;
            borderAlpha = 120;
            if (rightEyeLandmarks.size() > 0) {
                // Uses the crown's formula, so a hairband and a crown picked on the same face get
                // the same box.
                stickerWidth = (int) (((float) faceBounds.width()) * 1.2f);
                stickerHeight = (stickerWidth * 17) / 40;
                stickerX = (int) (((float) faceBounds.left) - (((float) stickerWidth) / 8.0f));
                stickerY = faceBounds.top - stickerHeight;
                bottomLayout.setVisibility(View.VISIBLE);
                stickerResIds = AppConstants.hairbandStickers;
                patternAdapter = new StickerAdapter(AppConstants.hairbandThumbnails);
                stickersRecycler.setAdapter(patternAdapter);
            } else {
                showToast("Could not find face...");
                bottomLayout.setVisibility(View.GONE);
            }
            earMode = false;
        } else if (id == R.id.gogglesLayout) {
            hairMode = false;

            colorPatternLayout.setVisibility(View.GONE);
            patternMode = true;
            borderAlpha = 120;
            if (rightEyeLandmarks.size() > 0) {
                // Goggles are centred horizontally between rightEyeLandmarks[0] and
                // leftEyeLandmarks[3], and vertically on leftEyeLandmarks[0].
                float goggleCentreX = (rightEyeLandmarks.get(0).position.x + leftEyeLandmarks.get(3).position.x) / 2.0f;
                stickerHeight = (int) (leftEyeLandmarks.get(5).position.y - leftEyeLandmarks.get(1).position.y);
                stickerWidth = (int) (rightCheekLandmarks.get(1).position.x - leftCheekLandmarks.get(1).position.x);
                // The height set above is replaced here by half the cheek gap. A gap of 140 gives
                // 140x70; with the centre at 190 and leftEyeLandmarks[0] at y 250, the goggles
                // land at x 120, y 215.
                stickerHeight = stickerWidth / 2;
                stickerX = (int) (goggleCentreX - ((float) (stickerWidth / 2)));
                stickerY = (int) (leftEyeLandmarks.get(0).position.y - ((float) (stickerHeight / 2)));
                bottomLayout.setVisibility(View.VISIBLE);
                stickerResIds = AppConstants.gogglesStickers;
                patternAdapter = new StickerAdapter(AppConstants.gogglesThumbnails);
                stickersRecycler.setAdapter(patternAdapter);
                patternAdapter.notifyDataSetChanged();
            } else {
                showToast("Could not find face...");
                bottomLayout.setVisibility(View.GONE);
            }
            earMode = false;
        } else if (id == R.id.earRingsLayout) {
            hairMode = false;

            colorPatternLayout.setVisibility(View.GONE);
            patternMode = true;


            // Set before the face check, so earMode stays on even when the no-face toast is shown.
            earMode = true;
            borderAlpha = 120;
            if (rightEyeLandmarks.size() > 0) {
                // Earring height is the vertical span between the two ear points, and width is 5/7
                // of it: a span of 70 gives 50 wide. The left earring is centred on
                // leftCheekLandmarks[1] and raised by height/3.5 (20). The right one is centred on
                // rightCheekLandmarks[1] and raised by height/3 (23 after integer division).
                stickerHeight = (int) (leftCheekLandmarks.get(0).position.y - leftCheekLandmarks.get(1).position.y);
                stickerWidth = (int) (((float) stickerHeight) * 0.71428573f);
                earLeftX = (int) (leftCheekLandmarks.get(1).position.x - (stickerWidth / 2));
                earLeftY = (int) (((int) leftCheekLandmarks.get(1).position.y) - (stickerHeight / 3.5f));
                earRightX = (int) (rightCheekLandmarks.get(1).position.x - (stickerWidth / 2));
                earRightY = ((int) rightCheekLandmarks.get(1).position.y) - (stickerHeight / 3);
                bottomLayout.setVisibility(View.VISIBLE);
                stickerResIds = AppConstants.earRingStickers;
                patternAdapter = new StickerAdapter(AppConstants.earRingThumbnails);
                stickersRecycler.setAdapter(patternAdapter);
            } else {
                showToast("Could not find face...");
                bottomLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.HairColorLayout) {
            // Allowed only after a hair pattern was added. From here, recycler positions index
            // ColorPalette.colors instead of stickerResIds.
            if (colorSelectionPending.booleanValue()) {
                patternMode = false;
                colorAdapter = new FilterColorAdapter(ColorPalette.colors);
                stickersRecycler.setAdapter(colorAdapter);
            } else {
                showToast("select hair pattern first");
            }
        } else if (id == R.id.HairPatternLayout) {
            // Returns to adding hair patterns and reuses the size and position from the last hair
            // category tap, since this branch does not recompute them.
            hairMode = true;
            patternMode = true;
            stickerResIds = AppConstants.hairStickers;
            patternAdapter = new StickerAdapter(AppConstants.hairThumbnails);
            stickersRecycler.setAdapter(patternAdapter);
        } else if (id == R.id.ivAccessoriesDone) {
            // Flattens the layers, saves the PNG, and on success returns its file Uri with
            // resultCode.
            colorSelectionPending = false;
            hairMode = false;
            captureStickerView();
            bottomLayout.setVisibility(View.GONE);
            stickerScrollView.setVisibility(View.VISIBLE);
            String path = saveResultImage();
            // busy blocks a second Done within delayMillis. When the file exists it is cleared at
            // once and the screen finishes; otherwise the screen stays open and the delayed
            // Runnable clears it.
            if (!busy) {
                busy = true;
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                    }
                }, delayMillis);
                File destination = new File(path);
                if (destination.exists()) {
                    Uri uri = Uri.fromFile(destination);
                    Intent intent = new Intent();
                    intent.setData(uri);
                    setResult(resultCode, intent);
                    busy = false;
                    // finish only schedules the close, so the recycle below still runs in this
                    // call.
                    finish();
                }
                if (stickerBitmap != null) {
                    stickerBitmap.recycle();
                    stickerBitmap = null;
                }
            }

        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        // Must come before the content view is set, which happens inside the try below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        appContext = this;

        DisplayMetrics displaymetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        try {
            String selectedImagePath = getIntent().getStringExtra("imagePath");
            BitmapSaver dataHolder = new BitmapSaver();
            // Decoded by BitmapSaver.decodeScaledBitmap, given the screen width in pixels. Any
            // exception in this setup, such as a missing path or a failed decode, reaches the
            // catch at the end, which shows the unsupported-file toast and finishes.
            sourceBitmap = dataHolder.decodeScaledBitmap(selectedImagePath, displaymetrics.widthPixels);
            resultBitmap = sourceBitmap;
            setContentView(R.layout.activity_accessories);
            scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.done);
            lparams.width = (int) (((float) bitmap.getWidth()) * 1.2f);
            lparams.height = (int) (((float) bitmap.getWidth()) * 1.2f);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            expandLayout = (RelativeLayout) findViewById(R.id.expandLayout);
            stickersView = (FrameLayout) findViewById(R.id.stickersView);
            stickersView.setOnClickListener(this);
            sourceImageView = (ImageView) findViewById(R.id.sourceImageView);
            sourceImageView.setImageBitmap(sourceBitmap);
            // The frame is sized to the bitmap so that landmark coordinates, which are measured on
            // sourceBitmap, line up with layer positions inside the frame.
            ViewGroup.LayoutParams params = stickersView.getLayoutParams();
            params.width = sourceBitmap.getWidth();
            params.height = sourceBitmap.getHeight();
            stickersView.setLayoutParams(params);
            hairColorLayout = (LinearLayout) findViewById(R.id.HairColorLayout);
            hairPatternLayout = (LinearLayout) findViewById(R.id.HairPatternLayout);
            colorPatternLayout = (LinearLayout) findViewById(R.id.ColorPatternLayout);
            gogglesLayout = (LinearLayout) findViewById(R.id.gogglesLayout);
            hairLayout = (LinearLayout) findViewById(R.id.hairLayout);
            crownLayout = (LinearLayout) findViewById(R.id.crownLayout);
            necklaceLayout = (LinearLayout) findViewById(R.id.necklaceLayout);
            hairbandLayout = (LinearLayout) findViewById(R.id.hairbandLayout);
            doneButton = (ImageView) findViewById(R.id.ivAccessoriesDone);
            earRingsLayout = (LinearLayout) findViewById(R.id.earRingsLayout);
            gogglesLayout.setOnClickListener(this);
            hairLayout.setOnClickListener(this);
            crownLayout.setOnClickListener(this);
            necklaceLayout.setOnClickListener(this);
            hairbandLayout.setOnClickListener(this);
            doneButton.setOnClickListener(this);
            earRingsLayout.setOnClickListener(this);
            hairColorLayout.setOnClickListener(this);
            hairPatternLayout.setOnClickListener(this);
            gogglesImage = (ImageView) findViewById(R.id.img_goggles);
            hairImage = (ImageView) findViewById(R.id.img_hair);
            hairbandImage = (ImageView) findViewById(R.id.img_hairband);
            crownImage = (ImageView) findViewById(R.id.img_crown);
            necklaceImage = (ImageView) findViewById(R.id.img_necklace);
            earImage = (ImageView) findViewById(R.id.img_ear);
            gogglesText = (TextView) findViewById(R.id.txt_goggles);
            hairText = (TextView) findViewById(R.id.txt_hair);
            hairbandText = (TextView) findViewById(R.id.txt_hairband);
            crownText = (TextView) findViewById(R.id.txt_crown);
            necklaceText = (TextView) findViewById(R.id.txt_necklace);
            accessoriesText = (TextView) findViewById(R.id.txt_Accessories);
            earText = (TextView) findViewById(R.id.txt_ear);
            hairColorText = (TextView) findViewById(R.id.haircolortext);
            patternText = (TextView) findViewById(R.id.patterntext);
            Typeface face = Typeface.createFromAsset(getAssets(), AppConstants.FONT_PATH);
            gogglesText.setTypeface(face);
            hairText.setTypeface(face);
            crownText.setTypeface(face);
            necklaceText.setTypeface(face);
            accessoriesText.setTypeface(face);
            hairbandText.setTypeface(face);
            earText.setTypeface(face);
            hairColorText.setTypeface(face);
            patternText.setTypeface(face);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            stickersRecycler = (RecyclerView) findViewById(R.id.stickersRecyclerView);
            stickersRecycler.setLayoutManager(layoutManager);
            // What a thumbnail tap does depends first on earMode, then on patternMode.
            stickersRecycler.addOnItemTouchListener(new RecyclerTouchListener(appContext, new RecyclerTouchListener.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    ImageLayer currentSticker;
                    FrameLayout frameLayout;
                    if (earMode) {
                        colorSelectionPending = false;
                        selectStickers();
                        selectStickers();
                        // Both earrings share this one bitmap. The left layer is added here, and
                        // the right one by the shared addView at the end of the method.
                        stickerBitmap = createBitmapFromDrawable(getResources().getDrawable(stickerResIds[position]), stickerWidth, stickerHeight);
                        ImageLayer leftEarSticker = new ImageLayer(appContext, earLeftX, earLeftY, stickerBitmap, borderAlpha);
                        ImageLayer rightEarSticker = new ImageLayer(appContext, earRightX, earRightY, stickerBitmap, borderAlpha);
                        leftEarSticker.setImageBitmap(stickerBitmap);
                        rightEarSticker.setImageBitmap(stickerBitmap);
                        stickersView.addView(leftEarSticker);
                        frameLayout = stickersView;
                        currentSticker = rightEarSticker;
                    } else {
                        if (patternMode) {
                            // A new layer is built from stickerResIds[position] at stickerX,
                            // stickerY, so each pick adds another layer instead of replacing the
                            // previous one.
                            colorSelectionPending = hairMode ? true : false;
                            stickerBitmap = createBitmapFromDrawable(getResources().getDrawable(stickerResIds[position]), stickerWidth, stickerHeight);
                            stickerView = new ImageLayer(appContext, stickerX, stickerY, stickerBitmap, borderAlpha);
                            stickerView.setImageBitmap(stickerBitmap);
                            unselectStickers();
                        } else {
                            // The crop is one pixel narrower and shorter than the layer's current
                            // bitmap. LightingColorFilter multiplies each channel by the colour's
                            // channel over 255 and then adds 1: red 200 tinted with red 128
                            // becomes 200*128/255 = 100, plus 1, giving 101.
                            Bitmap bmp = Bitmap.createBitmap(stickerBitmap, 0, 0, stickerView.getImageBitmap().getWidth() - 1, stickerView.getImageBitmap().getHeight() - 1);
                            Paint currentColor = new Paint();
                            currentColor.setColorFilter(new LightingColorFilter(ColorPalette.colors[position], 1));
                            stickerView.setImageBitmap(bmp);
                            new Canvas(bmp).drawBitmap(bmp, 0, 0, currentColor);
                            // The layer is already in stickersView; the addView below puts it back.
                            stickersView.removeView(stickerView);
                        }
                        selectStickers();
                        frameLayout = stickersView;
                        currentSticker = stickerView;
                    }
                    // Both paths end here: the right earring, a new pattern layer, or the
                    // re-tinted stickerView is added on top.
                    frameLayout.addView(currentSticker);
                }
            }));
            closeStickerLayout = (LinearLayout) findViewById(R.id.closeSticker);
            closeStickerLayout.setOnClickListener(this);
            saveStickerLayout = (LinearLayout) findViewById(R.id.saveSticker);
            saveStickerLayout.setOnClickListener(this);
            bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
            accessoriesRelative = (RelativeLayout) findViewById(R.id.accessoriesrelative);
            // Tapping the surrounding layout outside the frame also deselects every layer.
            accessoriesRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unselectStickers();
                }
            });
            stickerScrollView = (HorizontalScrollView) findViewById(R.id.horizontalStickerScrollView);
            // The static lists are renewed on every screen creation, before the task captures
            // landmarks in its field.
            landmarks = new ArrayList();
            faceBox = new int[4];
            faceRect = new Rect();
            // Detection starts only after every view is bound. Until it succeeds,
            // rightEyeLandmarks stays empty and every category tap shows the no-face toast.
            new FaceDetectTask().execute();
        } catch (Exception e) {
            showToast("unsupported image file");
            finish();
        }
    }

    /**
     * The dialog is not cancelable, so the user waits out detection. doInBackground writes the
     * landmark and bounds fields from a worker thread, and the UI thread reads them on the next
     * category tap.
     */
    final class FaceDetectTask extends AsyncTask<Void, Void, Void> {
        AlertDialog progressDialog = new SpotsDialog(appContext, R.style.DetectFace);
        // The list of the screen that started this task; a recreated screen has a new one.
        final List<Landmark> landmarkList = landmarks;

        FaceDetectTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // The model lives in the app's files directory; it is copied from resources once
                // and reused on later runs.
                shapeDataPath = new File(getFilesDir().getAbsolutePath() + "/shape_detector.dat").toString();
                if (!new File(shapeDataPath).exists()) {
                    copyShapePredictor();
                }
                // Each detected face appends all of its points to landmarkList. With two faces,
                // the list holds both sets while faceBox keeps only the last face's box.
                for (VisionDetRet vdr : new FaceDet(shapeDataPath).detect(sourceBitmap)) {
                    faceBox[0] = vdr.getLeft();
                    faceBox[1] = vdr.getTop();
                    faceBox[2] = vdr.getRight();
                    faceBox[3] = vdr.getBottom();
                    faceRect.left = faceBox[0];
                    faceRect.top = faceBox[1];
                    faceRect.right = faceBox[2];
                    faceRect.bottom = faceBox[3];
                    FaceLandmark faceLandmark = vdr.getFaceLandmark();
                    for (int j = 0; j != faceLandmark.getLandmarkPointSize(); j++) {
                        PointF pointF = new PointF();
                        // Coordinates are read from the static FaceLandmark.mLandmarkPoints, while
                        // the loop bound comes from this face's getLandmarkPointSize.
                        pointF.set(FaceLandmark.mLandmarkPoints.get(j).x, FaceLandmark.mLandmarkPoints.get(j).y);
                        landmarkList.add(new Landmark(pointF, j));
                    }
                }
                // If anything above throws, none of these assignments run, so the eye and cheek
                // lists keep their earlier values and faceBounds stays as it was.
                faceProcessor = new LandmarkSet(landmarkList, faceBox);
                leftEyeLandmarks = faceProcessor.getLeftEye();
                rightEyeLandmarks = faceProcessor.getRightEye();
                leftCheekLandmarks = faceProcessor.getLeftCheek();
                rightCheekLandmarks = faceProcessor.getRightCheek();
                faceBounds = faceProcessor.bounds;
            } catch (Exception e) {
                e.printStackTrace();
                // Toasts must be shown from the UI thread, and doInBackground runs on a worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("Could not find face...");
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after both success and a caught failure, so the dialog always
            // closes once doInBackground returns.
            this.progressDialog.dismiss();
        }
    }
}
