/*
 * Lets the user brush a blurred copy of a photo onto the original, then saves the result as a JPEG
 * and opens FaceTuneEditor on it. onCreate decodes the image named by the "imagePath" extra, blurs
 * a copy with blurBitmap, and wires the buttons and the three seek bars to this activity's
 * listener methods. The bitmaps, seek bars and views live in static fields, so the image view, the
 * Glide target and BlurTask all share one source/blurred pair. Changing blurriness regenerates the
 * blurred bitmap in BlurTask and resets the drawing. Undo swaps in snapshot JPEGs kept in a
 * temporary folder, and clearTempDir empties that folder whenever the drawing restarts.
 */
package com.evnonex.beautyeditor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.beautyselfiecamera.utils.BrushView;
import com.evnonex.beautyselfiecamera.utils.MediaScanClient;
import com.evnonex.beautyselfiecamera.utils.SimpleBlurTouchImageView;
import com.qcamera.photolab.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves as the click listener for the mode buttons and the change listener for all three seek
 * bars, telling them apart by view id.
 */
public class PointBlurActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static SeekBar widthSeekBar, blurSeekBar, offsetSeekBar;
    public static BrushView brushView;
    public static ImageView previewImage;
    /**
     * Filled from the default display in onCreate; nothing else in this class reads them.
     */
    public static int screenWidth, screenHeight;
    /**
     * sourceBitmap is the unblurred image and blurredBitmap is its blurred copy; colorBtn and
     * grayBtn hand one or the other to the drawing view as its display bitmap.
     */
    public static Bitmap sourceBitmap, blurredBitmap;
    public static File tempDir;
    /**
     * Must be looked up in onCreate before blurBitmap is first called, because its blurRadius sets
     * the first blur strength.
     */
    static SimpleBlurTouchImageView drawingImage;
    /**
     * Set only in onCreate, so clearTempDir and undo depend on onCreate having run first.
     */
    static String tempDirPath;
    /**
     * Blurriness progress saved when a drag starts, so Cancel in the warning dialog can put the
     * bar back.
     */
    int lastBlurProgress;
    LinearLayout blurProgressLayout, clearLayout, blurLayout, panLayout, undoLayout, offsetLayout, offsetPanel;
    TextView blurValueText;
    ImageButton undoButton, colorButton, grayButton, offsetButton, zoomButton;
    Button offsetOkButton;
    RelativeLayout imageContainer;
    String imagePath;
    String saveDirPath, savedImagePath;
    ImageView blurDoneImage, offsetDemoImage;
    InterstitialAd interstitialAd;
    /**
     * Set to 100 by the done button; onAdClosed saves only when it holds that value.
     */
    int interstitialCounter;
    File saveDir;
    ProgressDialog progressDialog;
    Bitmap handBitmap;
    int selectedColor;
    /**
     * True while the unblurred source is shown; BlurTask reads it to decide whether to swap in the
     * new blurred bitmap.
     */
    boolean colorMode = true;
    float blurRatio = 0.4f;
    private int sampleSize = 1;
    private Bitmap decodedBitmap = null;
    private Bitmap fallbackBitmap = null;
    private Boolean pendingFlag = Boolean.FALSE;
    private int maxSize = 800;
    /**
     * When Glide delivers a 512x512 bitmap, it replaces the source, blurs it again at the current
     * radius and restarts the drawing with a fresh undo history.
     */
    private SimpleTarget<Bitmap> glideTarget = new SimpleTarget<Bitmap>(512, 512) {
        @Override
        public final void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            // The copy gives a mutable ARGB_8888 bitmap that the blur input and the drawing canvas
            // can both use.
            PointBlurActivity.sourceBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
            PointBlurActivity.blurredBitmap = PointBlurActivity.blurBitmap(PointBlurActivity.this.getApplicationContext(), PointBlurActivity.sourceBitmap, PointBlurActivity.drawingImage.blurRadius);
            // Old undo snapshots refer to the previous image, so they are deleted before
            // resetDrawing and saveState start a new history.
            PointBlurActivity.clearTempDir();
            PointBlurActivity.drawingImage.resetDrawing();
            PointBlurActivity.drawingImage.zoomScale = 1.0f;
            PointBlurActivity.drawingImage.initBrush();
            PointBlurActivity.drawingImage.saveState();
            PointBlurActivity.drawingImage.invalidateView();
            blurLayout.setBackgroundColor(selectedColor);
            panLayout.setBackgroundColor(selectedColor);
        }
    };

    /**
     * Returns a new blurred bitmap and leaves the argument unchanged. On API 17 and higher the
     * RenderScript intrinsic is used, and below that the software stackBlur runs instead.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        // ScriptIntrinsicBlur with Element.U8_4 works on 8-bit RGBA, so the input is converted to
        // ARGB_8888 whatever the caller's config.
        Bitmap inputBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        if (Build.VERSION.SDK_INT >= 17) {
            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation input = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation output = Allocation.createFromBitmap(rs, outputBitmap);
            // The intrinsic accepts radii from just above 0 up to 25; the blurriness bar maps
            // progress 0..24 to radius 1..25, so every slider position is accepted.
            blur.setRadius(radius);
            blur.setInput(input);
            blur.forEach(output);
            // Each RenderScript object is destroyed after the copy so that every call frees its
            // native resources.
            output.copyTo(outputBitmap);
            input.destroy();
            output.destroy();
            blur.destroy();
            rs.destroy();
        } else {
            // stackBlur returns null for a radius below 1, so this branch hands null back in that
            // case.
            outputBitmap = PointBlurActivity.stackBlur(inputBitmap, radius);
        }
        return outputBitmap;
    }

    // Software stack blur, used where the RenderScript intrinsic is unavailable
    private static Bitmap stackBlur(Bitmap sentBitmap, int radius) {
        // Works on a mutable copy so the caller's bitmap is never written; the copy is made before
        // the radius check.
        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        Log.e("pix", w + " " + h + " " + pix.length);
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // div is the window width, for example radius 2 gives 5 pixels (two on each side plus the
        // centre).
        int div = radius + radius + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        // divsum is the sum of the triangular weights, ((div+1)/2)^2; radius 2 gives weights
        // 1,2,3,2,1 summing to 9.
        int divsum = div + 1 >> 1;
        divsum *= divsum;
        // dv is a division lookup table: dv[n] = n / divsum. The largest weighted sum is 255 *
        // divsum, which stays below divsum * 256, so every index is in range.
        int[] dv = new int[divsum * 256];
        int n = 0;
        while (n < divsum * 256) {
            dv[n] = n / divsum;
            ++n;
        }
        // Ring buffer of div RGB entries holding the pixels currently inside the sliding window.
        int[][] stack = new int[div][3];
        int r1 = radius + 1;
        int yw = 0;
        int yi = 0;
        int y = 0;
        // Horizontal pass: each row is blurred into the separate r, g and b arrays, and pix is
        // left unchanged until the vertical pass.
        while (y < h) {
            int x;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            // Primes the window for x = 0; positions left of the row start repeat the first pixel
            // through the max(i, 0) clamp.
            int i = -radius;
            while (i <= radius) {
                // Each stack entry is unpacked into its red, green and blue bytes by masking and
                // shifting.
                x = pix[yi + Math.min(wm, Math.max(i, 0))];
                int[] s = stack[i + radius];
                s[0] = (x & 16711680) >> 16;
                s[1] = (x & 65280) >> 8;
                s[2] = x & 255;
                // Weight falls off linearly from radius+1 at the centre to 1 at the edges, which
                // gives the triangular kernel.
                int rbs = r1 - Math.abs(i);
                rsum += s[0] * rbs;
                gsum += s[1] * rbs;
                bsum += s[2] * rbs;
                // Pixels right of centre count as incoming and the centre plus left side as
                // outgoing. This split lets the weighted sum be updated in constant time per step.
                if (i > 0) {
                    rinsum += s[0];
                    ginsum += s[1];
                    binsum += s[2];
                } else {
                    routsum += s[0];
                    goutsum += s[1];
                    boutsum += s[2];
                }
                ++i;
            }
            // The pointer starts at the centre entry of the ring buffer.
            int stackpointer = radius;
            x = 0;
            while (x < w) {
                // The weighted sum is divided through the table to give the averaged channel for
                // this pixel.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                // Moving the window one pixel to the right lowers every weight on the outgoing
                // side by one.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                // The oldest entry, radius places behind the centre, leaves the window and its
                // slot is reused for the new right-edge pixel.
                int[] stackstart = stack[(stackpointer - radius + div) % div];
                routsum -= stackstart[0];
                goutsum -= stackstart[1];
                boutsum -= stackstart[2];
                // The clamped right-edge column depends only on x, so it is computed on the first
                // row and reused for all later rows.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                // At the right border the index is held at the last column, so edge pixels repeat
                // instead of reading into the next row.
                int p = pix[yw + vmin[x]];
                stackstart[0] = (p & 16711680) >> 16;
                stackstart[1] = (p & 65280) >> 8;
                stackstart[2] = p & 255;
                rinsum += stackstart[0];
                ginsum += stackstart[1];
                binsum += stackstart[2];
                // Incoming pixels gain one unit of weight each as the window moves.
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                // The entry that becomes the new centre moves from the incoming total to the
                // outgoing total.
                stackpointer = (stackpointer + 1) % div;
                stackstart = stack[stackpointer % div];
                routsum += stackstart[0];
                goutsum += stackstart[1];
                boutsum += stackstart[2];
                rinsum -= stackstart[0];
                ginsum -= stackstart[1];
                binsum -= stackstart[2];
                ++yi;
                ++x;
            }
            yw += w;
            ++y;
        }
        // Vertical pass: each column of the horizontally blurred r, g and b values is blurred in
        // the same way and written back into pix.
        int x = 0;
        while (x < w) {
            int rinsum;
            int ginsum;
            int binsum;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            rinsum = 0;
            ginsum = 0;
            binsum = 0;
            // yp starts radius rows above the top, and max(0, yp) repeats the first row for those
            // positions.
            int i = -radius;
            int yp = i * w;
            while (i <= radius) {
                yi = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];
                int rbs = r1 - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // yp stops growing once it reaches the last row, so a radius larger than the image
                // height never indexes past the bottom.
                if (i < hm) {
                    yp += w;
                }
                ++i;
            }
            // yi walks down column x one row stride at a time.
            yi = x;
            int stackpointer = radius;
            int y2 = 0;
            while (y2 < h) {
                // keep the original alpha, replace the color channels
                pix[yi] = pix[yi] & ~0xffffff | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] stackstart = stack[(stackpointer - radius + div) % div];
                routsum -= stackstart[0];
                goutsum -= stackstart[1];
                boutsum -= stackstart[2];
                // vmin is reused here to cache the clamped row offset below each y, already
                // multiplied by the width; it is computed on column 0 only.
                if (x == 0) {
                    vmin[y2] = Math.min(y2 + r1, hm) * w;
                }
                // p is the pixel that enters the window at the bottom, with the last row repeated
                // at the border.
                int p = vmin[y2] + x;
                stackstart[0] = r[p];
                stackstart[1] = g[p];
                stackstart[2] = b[p];
                rinsum += stackstart[0];
                ginsum += stackstart[1];
                binsum += stackstart[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % div;
                stackstart = stack[stackpointer];
                routsum += stackstart[0];
                goutsum += stackstart[1];
                boutsum += stackstart[2];
                rinsum -= stackstart[0];
                ginsum -= stackstart[1];
                binsum -= stackstart[2];
                yi += w;
                ++y2;
            }
            ++x;
        }
        // The blurred pixels go into the copied bitmap, which is returned.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Builds the screen: loads ads, binds views, decodes and blurs the image, sets the seek-bar
     * ranges and listeners, and empties the undo folder before the drawing is reset.
     */
    @Override
    @SuppressLint(value = {"MissingSuperCall"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_simple_blur);

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // The banner and the interstitial each get their own AdRequest, and a new interstitial is
        // requested after each close so one is ready the next time.
        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.admob_inter_id));
        adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                // Only a close that follows the done button (counter set to 100) goes on to save.
                if (interstitialCounter == 100) {
                    PointBlurActivity.this.saveImage();
                }
                AdRequest nextRequest = new AdRequest.Builder().build();
                PointBlurActivity.this.interstitialAd.loadAd(nextRequest);
            }
        });
        imageContainer = this.findViewById(R.id.imageViewContainer);
        blurDoneImage = this.findViewById(R.id.ivBlurDone);
        blurProgressLayout = this.findViewById(R.id.blur_view);
        blurValueText = this.findViewById(R.id.blur_text);
        // Must be found before sourceBitmap is blurred below, which reads its blurRadius.
        drawingImage = this.findViewById(R.id.drawingImageView);
        previewImage = this.findViewById(R.id.preview);
        offsetDemoImage = this.findViewById(R.id.offsetDemo);
        offsetPanel = this.findViewById(R.id.offsetLayout);
        undoButton = this.findViewById(R.id.undoBtn);
        colorButton = this.findViewById(R.id.colorBtn);
        grayButton = this.findViewById(R.id.grayBtn);
        zoomButton = this.findViewById(R.id.zoomBtn);
        offsetButton = this.findViewById(R.id.offsetBtn);
        offsetOkButton = this.findViewById(R.id.offsetOk);
        offsetSeekBar = this.findViewById(R.id.offsetBar);
        widthSeekBar = this.findViewById(R.id.widthSeekBar);
        blurSeekBar = this.findViewById(R.id.blurrinessSeekBar);
        brushView = this.findViewById(R.id.magnifyingView);
        blurLayout = this.findViewById(R.id.llBlur);
        clearLayout = this.findViewById(R.id.llClear);
        panLayout = this.findViewById(R.id.llPan);
        undoLayout = this.findViewById(R.id.llUndo);
        offsetLayout = this.findViewById(R.id.llOffset);

        selectedColor = 0;

        // The caller passes the file path under the "imagePath" extra; both decodes below read
        // this path.
        imagePath = getIntent().getStringExtra("imagePath");
        decodedBitmap = BitmapFactory.decodeFile(imagePath);

        // Undo snapshots live in this folder on external storage, and saved results go to a
        // BlurImage folder under the app folder name.
        tempDirPath = Environment.getExternalStorageDirectory().getPath() + "/BlurPhotoBackgroundtmp";
        saveDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_folder) + "/BlurImage";
        saveDir = new File(saveDirPath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // The hand icon is scaled to 120x120 for the offset demo drawn on a 300x300 bitmap.
        handBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.hand);
        handBitmap = Bitmap.createScaledBitmap(handBitmap, 120, 120, true);

        // The working source is the sampled and EXIF-rotated decode, not decodedBitmap.
        sourceBitmap = loadSampledBitmap(imagePath);
        blurredBitmap = PointBlurActivity.blurBitmap(this, sourceBitmap, PointBlurActivity.drawingImage.blurRadius);
        // This uses the bar's range from the layout, because the maximum is changed to 300 on the
        // next line.
        brushView.setBrushSize((float) widthSeekBar.getProgress() / widthSeekBar.getMax());
        widthSeekBar.setMax(300);
        widthSeekBar.setProgress((int) PointBlurActivity.drawingImage.brushSize);
        blurSeekBar.setMax(24);
        // Inverse of the progress + 1 mapping in onProgressChanged, so the thumb matches the
        // current radius.
        blurSeekBar.setProgress(PointBlurActivity.drawingImage.blurRadius - 1);
        offsetSeekBar.setMax(100);
        offsetSeekBar.setProgress(0);

        File saveDir = new File(saveDirPath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // Leftover snapshots would confuse undo, so they are deleted before resetDrawing starts a
        // new history.
        PointBlurActivity.clearTempDir();
        PointBlurActivity.drawingImage.resetDrawing();
        this.progressDialog = new ProgressDialog(this);
        this.undoButton.setOnClickListener(this);
        this.colorButton.setOnClickListener(this);
        this.grayButton.setOnClickListener(this);
        this.zoomButton.setOnClickListener(this);
        this.offsetButton.setOnClickListener(this);
        this.offsetOkButton.setOnClickListener(this);
        this.widthSeekBar.setOnSeekBarChangeListener(this);
        this.blurSeekBar.setOnSeekBarChangeListener(this);
        this.offsetSeekBar.setOnSeekBarChangeListener(this);
        // Shows the interstitial if one is loaded; otherwise it saves at once. In the ad case,
        // saving waits for onAdClosed.
        this.blurDoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                interstitialCounter = 100;
                // With no loaded ad, saving happens at once instead of waiting for a close event
                // that would never come.
                if (PointBlurActivity.this.interstitialAd == null || !PointBlurActivity.this.interstitialAd.isLoaded()) {
                    PointBlurActivity.this.saveImage();
                } else {
                    PointBlurActivity.this.interstitialAd.show();
                }
            }
        });
    }

    // Decodes with a sample size chosen from the file size and rotates by the EXIF orientation
    private static Bitmap loadSampledBitmap(String imagePath) {
        Bitmap rotatedBitmap = null;
        File file = new File(imagePath);
        int sampleSize = 1;
        // Larger files get coarser sampling. For example, a 3,000,000-byte file is at least
        // 2,306,867.2 but below 3,670,016, so sampleSize is 4 and each side is decoded at a
        // quarter size.
        if ((double) file.length() >= 3.670016E6) {
            sampleSize = 8;
        } else if ((double) file.length() >= 2.3068672E6) {
            sampleSize = 4;
        } else if ((double) file.length() >= 1.2582912E6) {
            sampleSize = 2;
        }
        // A bounds-only decode with the same sample size fills outWidth and outHeight, which later
        // serve as the size of the rotated crop.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = sampleSize;
        BitmapFactory.decodeFile(imagePath, options);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        opts.inSampleSize = sampleSize;
        // The real decode uses the same sample size, so its dimensions match the bounds read
        // above.
        Bitmap loadedBitmap = BitmapFactory.decodeFile(imagePath, opts);
        try {
            int rotation;
            ExifInterface exif = new ExifInterface(imagePath);
            String strOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing orientation tag counts as normal, which gives a rotation of 0.
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            if (strOrientation != null) {
                orientation = Integer.parseInt(strOrientation);
            }
            // Only the three rotation tags are handled; any other value, including mirrored
            // orientations, leaves the image unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else {
                rotation = 0;
            }
            Matrix mat = new Matrix();
            mat.setRotate(rotation, (float) loadedBitmap.getWidth() / 2.0f, (float) loadedBitmap.getHeight() / 2.0f);
            // The matrix rotates the whole decoded bitmap; for 90 or 270 degrees the result has
            // width and height swapped.
            rotatedBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, options.outWidth, options.outHeight, mat, true);
        } catch (IOException e) {
            e.printStackTrace();
            // Unreadable EXIF data leaves the image as decoded.
            rotatedBitmap = loadedBitmap;
        }
        return rotatedBitmap;
    }

    /**
     * Creates the snapshot folder if needed and deletes the files directly inside it. It reads the
     * static tempDirPath, so onCreate must have set it first.
     */
    static void clearTempDir() {
        tempDir = new File(tempDirPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Deleting each entry keeps the folder itself, so later snapshots can still be written
        // there.
        if (tempDir.isDirectory()) {
            String[] children = tempDir.list();
            int i = 0;
            while (true) {
                if (i >= children.length) {
                    break;
                }
                new File(tempDir, children[i]).delete();
                ++i;
            }
        }
    }

    public void settab(View tab) {
    }

    /**
     * Writes the drawing view's canvas bitmap as a JPEG named by the current time in milliseconds.
     * If the file exists afterwards, it asks the media scanner to index it, opens FaceTuneEditor
     * with the path and closes this activity.
     */
    public final void saveImage() {
        this.savedImagePath = this.saveDirPath + "/" + System.currentTimeMillis() + ".jpg";
        File savedImageFile = new File(this.savedImagePath);
        try {
            FileOutputStream fos = new FileOutputStream(savedImageFile);
            // Quality 90 is passed to JPEG compression; a failure here is only printed, and the
            // existence check below then decides whether to go on.
            drawingImage.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If no file was written, the user stays on this screen.
        if (savedImageFile.exists()) {
            MediaScanClient scanClient = new MediaScanClient(this.savedImagePath);
            (scanClient.connection = new MediaScannerConnection(this, scanClient)).connect();
            Intent intent = new Intent(this, FaceTuneEditor.class);
            intent.putExtra("imagePath", this.savedImagePath);
            this.startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every branch first calls settab with the matching layout, which has an empty body here.
        switch (v.getId()) {
            case R.id.undoBtn: {
                this.settab(undoLayout);
                // Undo reloads the snapshot one step before canvasLogIndex, deletes the current
                // one and moves the index back one. If the earlier file is missing, nothing
                // changes.
                String logCanvasPath = tempDirPath + "/canvasLog" + (PointBlurActivity.drawingImage.canvasLogIndex - 1) + ".jpg";
                if (new File(logCanvasPath).exists()) {
                    PointBlurActivity.drawingImage.canvasBitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inMutable = true;
                    // The snapshot is decoded as a mutable ARGB_8888 bitmap, because the canvas
                    // draws into it after setBitmap.
                    PointBlurActivity.drawingImage.canvasBitmap = BitmapFactory.decodeFile(logCanvasPath, options);
                    PointBlurActivity.drawingImage.setImageBitmap(PointBlurActivity.drawingImage.canvasBitmap);
                    PointBlurActivity.drawingImage.canvas.setBitmap(PointBlurActivity.drawingImage.canvasBitmap);
                    File fileLog = new File(tempDirPath + "/canvasLog" + PointBlurActivity.drawingImage.canvasLogIndex + ".jpg");
                    if (fileLog.exists()) {
                        fileLog.delete();
                    }
                    PointBlurActivity.drawingImage.canvasLogIndex = PointBlurActivity.drawingImage.canvasLogIndex - 1;
                    break;
                }
                break;
            }
            // Colour mode shows the unblurred source in touch mode 0.
            case R.id.colorBtn: {
                this.settab(clearLayout);
                colorMode = true;
                PointBlurActivity.drawingImage.touchMode = 0;
                PointBlurActivity.drawingImage.displayBitmap = sourceBitmap;
                PointBlurActivity.drawingImage.applyDisplayBitmap();
                PointBlurActivity.drawingImage.applyColorMode();
                PointBlurActivity.drawingImage.colorEnabled = true;
                break;
            }
            // Blur mode shows the blurred bitmap in touch mode 0.
            case R.id.grayBtn: {
                this.settab(blurLayout);
                colorMode = false;
                PointBlurActivity.drawingImage.touchMode = 0;
                PointBlurActivity.drawingImage.displayBitmap = blurredBitmap;
                PointBlurActivity.drawingImage.applyDisplayBitmap();
                PointBlurActivity.drawingImage.applyColorMode();
                PointBlurActivity.drawingImage.colorEnabled = false;
                break;
            }
            // Touch mode 1 is set here in place of the 0 used by both brush buttons.
            case R.id.zoomBtn: {
                this.settab(panLayout);
                PointBlurActivity.drawingImage.touchMode = 1;
                break;
            }
            // offsetOk hides this panel again and clears the offset button's background.
            case R.id.offsetBtn: {
                this.settab(offsetLayout);
                this.offsetPanel.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.offsetOk: {
                this.offsetPanel.setVisibility(View.INVISIBLE);
                this.offsetButton.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Updates settings while a bar moves. The width and blurriness bars change the brush preview
     * and the drawing view, and the offset bar redraws the finger-offset demo.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Bitmap demoBitmap;
        Canvas canvas;
        switch (seekBar.getId()) {
            case R.id.widthSeekBar: {
                PointBlurActivity.brushView.showPreview = true;
                PointBlurActivity.brushView.brushStyle.setAlpha(255);
                // Brush size is (progress + 50) divided by zoom. For example, progress 100 at zoom
                // 2 gives 75, and the range at zoom 1 is 50 to 350.
                PointBlurActivity.brushView.setBrushSize((this.widthSeekBar.getProgress() + 50) / PointBlurActivity.drawingImage.zoomScale);
                PointBlurActivity.brushView.invalidate();
                PointBlurActivity.drawingImage.brushSize = (this.widthSeekBar.getProgress() + 50) / PointBlurActivity.drawingImage.zoomScale;
                PointBlurActivity.drawingImage.invalidateView();
                break;
            }
            case R.id.blurrinessSeekBar: {
                PointBlurActivity.brushView.showPreview = false;
                PointBlurActivity.brushView.setBrushSize(PointBlurActivity.drawingImage.brushSize);
                // The preview alpha follows progress 0..24, so this preview is drawn almost
                // transparent.
                PointBlurActivity.brushView.brushStyle.setAlpha(this.blurSeekBar.getProgress());
                PointBlurActivity.brushView.invalidate();
                // Only the radius changes here; the blurred bitmap is rebuilt after the user
                // confirms in onStopTrackingTouch.
                PointBlurActivity.drawingImage.blurRadius = progress + 1;
                this.blurValueText.setText(this.blurSeekBar.getProgress() + "");
                PointBlurActivity.drawingImage.invalidateView();
                break;
            }
            case R.id.offsetBar: {
                // The demo draws a 30-pixel circle raised by the offset above the hand icon at
                // (95, 150). Progress 0..100 moves the circle's centre from y 150 up to y 50.
                demoBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(demoBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(this.getResources().getColor(R.color.textColor));
                canvas.drawCircle(150.0f, (float) (150 - this.offsetSeekBar.getProgress()), 30.0f, paint);
                canvas.drawBitmap(this.handBitmap, 95.0f, 150.0f, null);
                this.offsetDemoImage.setImageBitmap(demoBitmap);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Bitmap demoBitmap;
        Canvas canvas;
        switch (seekBar.getId()) {
            case R.id.widthSeekBar: {
                PointBlurActivity.brushView.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.blurrinessSeekBar: {
                this.blurProgressLayout.setVisibility(View.VISIBLE);
                // Saved so that Cancel in the warning dialog can restore it.
                this.lastBlurProgress = this.blurSeekBar.getProgress();
                this.blurValueText.setText(this.lastBlurProgress + "");
                break;
            }
            case R.id.offsetBar: {
                this.offsetDemoImage.setVisibility(View.VISIBLE);
                demoBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(demoBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.GREEN);
                canvas.drawCircle(150.0f, (float) (150 - this.offsetSeekBar.getProgress()), 30.0f, paint);
                canvas.drawBitmap(this.handBitmap, 95.0f, 150.0f, null);
                this.offsetDemoImage.setImageBitmap(demoBitmap);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The blur value box is hidden whichever bar was released.
        this.blurProgressLayout.setVisibility(View.INVISIBLE);
        switch (seekBar.getId()) {
            case R.id.widthSeekBar: {
                PointBlurActivity.brushView.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.blurrinessSeekBar: {
                // Rebuilding the blur resets the drawing, so the user must confirm; the dialog
                // cannot be dismissed without choosing a button.
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle("Warning");
                dialog.setCancelable(false);
                dialog.setMessage("Changing Bluriness will lose your current drawing progress!");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The new blurred bitmap is built off the main thread; BlurTask shows a
                        // progress dialog and resets the drawing when it finishes.
                        new BlurTask().execute(new String[0]);
                        blurLayout.setBackgroundColor(PointBlurActivity.this.selectedColor);
                        dialog.dismiss();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Setting the progress calls onProgressChanged again, which puts
                        // blurRadius back to the old value plus one.
                        PointBlurActivity.blurSeekBar.setProgress(PointBlurActivity.this.lastBlurProgress);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            }
            case R.id.offsetBar: {
                this.offsetDemoImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds blurredBitmap off the UI thread at the current radius, then restarts the drawing
     * and its undo history on the UI thread.
     */
    final class BlurTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            PointBlurActivity.blurredBitmap = PointBlurActivity.blurBitmap(PointBlurActivity.this.getApplicationContext(), PointBlurActivity.sourceBitmap, PointBlurActivity.drawingImage.blurRadius);
            return PointBlurActivity.blurredBitmap;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            PointBlurActivity.this.progressDialog.setMessage("Blurring...");
            PointBlurActivity.this.progressDialog.setIndeterminate(true);
            PointBlurActivity.this.progressDialog.setCancelable(false);
            PointBlurActivity.this.progressDialog.show();
        }

        @Override
        protected final void onPostExecute(Object bitmap) {
            super.onPostExecute(bitmap);
            if (!PointBlurActivity.this.colorMode) {
                PointBlurActivity.drawingImage.displayBitmap = PointBlurActivity.blurredBitmap;
                PointBlurActivity.drawingImage.applyDisplayBitmap();
                PointBlurActivity.drawingImage.applyColorMode();
            }
            // The old snapshots were drawn with the previous blur, so they are deleted and a new
            // first state is saved.
            PointBlurActivity.clearTempDir();
            PointBlurActivity.drawingImage.resetDrawing();
            PointBlurActivity.drawingImage.zoomScale = 1.0f;
            PointBlurActivity.drawingImage.initBrush();
            PointBlurActivity.drawingImage.saveState();
            PointBlurActivity.drawingImage.invalidateView();
            if (PointBlurActivity.this.progressDialog.isShowing()) {
                PointBlurActivity.this.progressDialog.dismiss();
            }
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            super.onProgressUpdate((Integer[]) values);
        }
    }
}
