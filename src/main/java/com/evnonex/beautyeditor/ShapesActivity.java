/*
 * Lets the user place a photo, given by path in the launching intent, inside a decorative shape,
 * recolour that shape and apply lookup filters, then save the result and open ShareImageActivity
 * with it. onCreate decodes the photo, builds the shape and lookup thumbnail strips and wires
 * their listeners, while onClick switches between the edit tab, the shapes tab and the colour
 * dialog. The fields hold the state these handlers share: currentBitmap is the filtered photo, and
 * saveScreen decides whether a save captures the whole shape screen or only that bitmap. The Done
 * button saves at once when no interstitial is loaded; otherwise it shows the ad and onAdClosed
 * runs the same save. saveBitmap writes a PNG under a random name, and both save paths move on
 * only if that file exists.
 */
package com.evnonex.beautyeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.beautyselfiecamera.beautylib.AppConstants;
import com.evnonex.beautyselfiecamera.beautylib.RotateZoomView;
import com.qcamera.photolab.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Handles clicks for the edit tab, the shapes tab and the colour button through one switch on the
 * view id; the Done button and every thumbnail get their own anonymous listeners in onCreate.
 */
public class ShapesActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Mutable, tinted copy of the current shape drawable, shown as the background of
     * shapeBackground; the previous copy is recycled once a new one is in place, and again in
     * onDestroy.
     */
    Bitmap coloredShape;
    FrameLayout shapeBackground;
    RelativeLayout parentLayout;
    /**
     * Last colour picked in the dialog, 0 until the first pick; used as the dialog's starting
     * colour and to tint shapes chosen later.
     */
    int shapeColor;
    InterstitialAd interstitialAd;
    /**
     * Done sets this to 100, and onAdClosed saves only when it holds 100, so an ad closed before
     * Done is tapped just triggers a reload.
     */
    int pendingAction;
    /**
     * Lookup drawable id last applied, -1 before any; a tap on the lookup already applied is
     * ignored. Being static, it keeps its value across instances of this activity within the same
     * process.
     */
    public static int currentLookup = -1;
    Animation scaleAnimation;
    GPUImageFilter gpuFilter;
    GPUImage gpuImage;
    String appFolderPath;
    private ImageView colorButton;
    private ImageView doneButton;
    private ImageView previewImage;
    private ImageView editIcon;
    private ImageView shapesEditIcon;
    private TextView editLabel;
    private TextView shapesEditLabel;
    private TextView shapesEditTitle;
    private LinearLayout scrollLayout;
    private LinearLayout shapesLayout;
    private LinearLayout editLayout;
    private LinearLayout shapesEditLayout;
    private RelativeLayout shapeScreen;
    private FrameLayout imageFrame;
    private LinearLayout lookupGallery;
    private int screenWidth;

    private static Toast toast = null;
    private int viewSize = 0;
    /**
     * Drawable id of the shape shown behind the photo; onCreate starts it at the first entry of
     * shapeImages, so tapping the first thumbnail at the start changes nothing.
     */
    int shapeResId = 0;
    Bitmap currentBitmap = null;
    /**
     * Thumbnails for the shape strip, parallel to shapeImages: thumbnail i selects shapeImages[i],
     * so both arrays must keep the same length and order (20 each).
     */
    int[] facetuneImages = new int[]{R.drawable.facetune2, R.drawable.facetune1, R.drawable.facetune3, R.drawable.facetune4, R.drawable.facetune5, R.drawable.facetune6, R.drawable.facetune7, R.drawable.facetune8, R.drawable.faceutne9, R.drawable.facetune10, R.drawable.facetune11, R.drawable.facetune12, R.drawable.facetune13, R.drawable.facetune14, R.drawable.facetune15, R.drawable.facetune16, R.drawable.facetune17, R.drawable.faceutne18, R.drawable.facetune19, R.drawable.facetune20};
    final int[] shapeImages = new int[]{R.drawable.genda, R.drawable.cloud, R.drawable.tree, R.drawable.butterfly, R.drawable.flower, R.drawable.rabbit, R.drawable.deer, R.drawable.zebra, R.drawable.lion, R.drawable.snale, R.drawable.crushedheart, R.drawable.heartcld, R.drawable.complte2hrt, R.drawable.heartbulb, R.drawable.bettlehert, R.drawable.bettle, R.drawable.ocatgon, R.drawable.shape_circle, R.drawable.star, R.drawable.rhombous};
    /**
     * Drawing cache of the shape screen taken at save time; it is recycled before the next capture
     * and in onDestroy.
     */
    Bitmap screenBitmap = null;
    /**
     * True once the shapes tab has been opened, or when the edit tab is opened in shapes mode; a
     * save then captures the composed screen instead of currentBitmap.
     */
    boolean saveScreen = false;
    /**
     * Starts as the input path from the intent and is replaced by the saved file's path before the
     * share screen opens.
     */
    String imagePath = null;
    private boolean initialized = false;
    /**
     * Set only when a filter result goes into a RotateZoomView in shapes mode; it decides whether
     * FilterTools.cachedBitmap is recycled before the next filter.
     */
    private Boolean filterApplied = Boolean.valueOf(false);
    /**
     * Set to true on the first tap on the shapes tab and never reset, so afterwards the edit tab
     * keeps the shape screen in view.
     */
    private Boolean shapesMode = Boolean.valueOf(false);
    /**
     * Becomes true after the first colour is confirmed; from then on every newly chosen shape is
     * tinted with shapeColor.
     */
    boolean colorSelected = false;

    /**
     * The decoded input photo; each lookup filters a fresh copy of it, so filters replace one
     * another rather than stacking.
     */
    private Bitmap originalBitmap = null;
    View screenView = null;
    /**
     * Lookup thumbnails, parallel to lookupImages: thumbnail j applies lookupImages[j], so both
     * arrays must stay at the same length (16 each).
     */
    int[] thumbImages = new int[]{R.drawable.thumb_2, R.drawable.thumb_3, R.drawable.thumb_4, R.drawable.thumb_5, R.drawable.thumb_6, R.drawable.thumb_7, R.drawable.thumb_8, R.drawable.thumb_9, R.drawable.thumb_10, R.drawable.thumb_11, R.drawable.thumb_12, R.drawable.thumb_13, R.drawable.thumb_14, R.drawable.thumb_15, R.drawable.thumb_16, R.drawable.thumb_17};

    int[] lookupImages = new int[]{R.drawable.g2, R.drawable.g3, R.drawable.g4, R.drawable.g5, R.drawable.g6, R.drawable.g7, R.drawable.g8, R.drawable.g9, R.drawable.g10, R.drawable.g11, R.drawable.g12, R.drawable.g13, R.drawable.g14, R.drawable.g15, R.drawable.g16, R.drawable.g17};

    /**
     * Only forwards to the superclass; this screen starts no activity for a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shapes_activity);
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts here so the interstitial may be ready by the time Done is tapped; if it
        // is not, Done saves without showing it.
        this.interstitialAd.loadAd(adRequest);
        this.interstitialAd.setAdListener(new AdListener() {
            public final void onAdClosed() {
                // Finish the pending save once the interstitial is gone
                if (ShapesActivity.this.pendingAction == 100) {
                    String savedPath;
                    // Same capture-or-bitmap choice as the Done handler, so a save finishes the
                    // same way with or without an ad.
                    if (ShapesActivity.this.saveScreen) {
                        if (ShapesActivity.this.screenView != null) {
                            // Dropping the old cache makes getDrawingCache render the screen again
                            // in its current state instead of returning a stale capture.
                            ShapesActivity.this.screenView.destroyDrawingCache();
                        }
                        if (!(ShapesActivity.this.screenBitmap == null || ShapesActivity.this.screenBitmap.isRecycled())) {
                            ShapesActivity.this.screenBitmap.recycle();
                            ShapesActivity.this.screenBitmap = null;
                            System.gc();
                        }
                        ShapesActivity.this.screenView = ShapesActivity.this.parentLayout.findViewById(R.id.facetune_shape_screen);
                        ShapesActivity.this.screenView.setDrawingCacheEnabled(true);
                        ShapesActivity.this.screenBitmap = ShapesActivity.this.screenView.getDrawingCache();
                        savedPath = ShapesActivity.this.saveBitmap(ShapesActivity.this.screenBitmap);
                    } else {
                        savedPath = ShapesActivity.this.saveBitmap(ShapesActivity.this.currentBitmap);
                    }
                    // A failed save keeps the user on this screen.
                    if (new File(savedPath).exists()) {
                        ShapesActivity.this.imagePath = savedPath;
                        Intent intent = new Intent(ShapesActivity.this, ShareImageActivity.class);
                        intent.putExtra("imageSaveLocation", ShapesActivity.this.imagePath);
                        ShapesActivity.this.startActivity(intent);
                        ShapesActivity.this.finish();
                    }
                }
                // A shown interstitial cannot be shown again, so a new one is requested after
                // every close, whether or not a save was pending.
                AdRequest adRequest = new AdRequest.Builder().build();
                ShapesActivity.this.interstitialAd.loadAd(adRequest);
            }
        });
        this.shapeResId = R.drawable.genda;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The screen width sizes the shape screen below; viewSize starts from the same value.
        this.screenWidth = displaymetrics.widthPixels;
        this.viewSize = this.screenWidth;
        this.scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap share = BitmapFactory.decodeResource(getResources(), R.drawable.share);
        // Square size at 1.2 times the share icon's width, e.g. a 50 px icon gives 60 x 60; height
        // also uses the width.
        params.width = (int) (((float) share.getWidth()) * 1.2f);
        params.height = (int) (((float) share.getWidth()) * 1.2f);
        this.scaleAnimation.setRepeatCount(Animation.INFINITE);
        // Caps viewSize at 550, e.g. a 1080 px wide screen gives 550 while a 480 px one keeps 480.
        if (this.viewSize > 550) {
            this.viewSize = 550;
        }
        this.appFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder);
        File dirFile = new File(this.appFolderPath);
        if (!dirFile.exists()) {
            // mkdir creates only the last folder level and its result is not checked; saving uses
            // AppConstants.SAVE_PATH, not this folder.
            dirFile.mkdir();
        }
        this.imagePath = getIntent().getStringExtra("imagePath");
        // decodeFile yields null for a missing or unreadable file; that case is handled at the end
        // of onCreate, which shows a toast and closes the screen.
        this.originalBitmap = BitmapFactory.decodeFile(this.imagePath);
        this.gpuImage = new GPUImage(this);
        // currentBitmap starts as the same object as originalBitmap and is replaced only when a
        // filter is applied.
        this.currentBitmap = this.originalBitmap;
        this.doneButton = (ImageView) findViewById(R.id.ivShapeDone);
        this.parentLayout = (RelativeLayout) findViewById(R.id.facetuneshapeparentLayout);
        this.shapeBackground = (FrameLayout) findViewById(R.id.facetuneshapes_background);
        this.colorButton = (ImageView) findViewById(R.id.factune_shapes_color);
        this.shapeScreen = (RelativeLayout) findViewById(R.id.facetune_shape_screen);
        this.imageFrame = (FrameLayout) findViewById(R.id.facetuneimg_frame);
        this.shapesLayout = (LinearLayout) findViewById(R.id.factuneshapeslayout);
        this.lookupGallery = (LinearLayout) findViewById(R.id.vintage_gallery);
        this.shapesEditTitle = (TextView) findViewById(R.id.txt_shapesEdit);
        this.scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
        // The thumbnail strip stays hidden until the edit or shapes tab is tapped.
        this.scrollLayout.setVisibility(View.GONE);
        this.editLayout = (LinearLayout) findViewById(R.id.facetune_edit);
        this.editLayout.setOnClickListener(this);
        this.shapesEditLayout = (LinearLayout) findViewById(R.id.shapesEdit);
        this.shapesEditLayout.setOnClickListener(this);
        this.previewImage = (ImageView) findViewById(R.id.previewImage);
        this.previewImage.setImageBitmap(this.originalBitmap);
        // At the start only the plain preview is shown; the shape screen appears once shapes mode
        // is entered.
        this.shapeScreen.setVisibility(View.GONE);
        this.doneButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                // Marks a pending save so that onAdClosed completes it if the interstitial is
                // shown.
                ShapesActivity.this.pendingAction = 100;
                // Show the interstitial first if it is ready; saving then happens when it closes
                if (ShapesActivity.this.interstitialAd == null || !ShapesActivity.this.interstitialAd.isLoaded()) {
                    String savedPath;
                    if (ShapesActivity.this.saveScreen) {
                        if (ShapesActivity.this.screenView != null) {
                            ShapesActivity.this.screenView.destroyDrawingCache();
                        }
                        if (!(ShapesActivity.this.screenBitmap == null || ShapesActivity.this.screenBitmap.isRecycled())) {
                            ShapesActivity.this.screenBitmap.recycle();
                            ShapesActivity.this.screenBitmap = null;
                            System.gc();
                        }
                        ShapesActivity.this.screenView = ShapesActivity.this.parentLayout.findViewById(R.id.facetune_shape_screen);
                        ShapesActivity.this.screenView.setDrawingCacheEnabled(true);
                        ShapesActivity.this.screenBitmap = ShapesActivity.this.screenView.getDrawingCache();
                        // The captured cache bitmap includes the shape background and the
                        // positioned photo, not just the photo.
                        savedPath = ShapesActivity.this.saveBitmap(ShapesActivity.this.screenBitmap);
                    } else {
                        savedPath = ShapesActivity.this.saveBitmap(ShapesActivity.this.currentBitmap);
                    }
                    // A failed save keeps the user on this screen.
                    if (!new File(savedPath).exists()) {
                        return;
                    }
                    ShapesActivity.this.imagePath = savedPath;
                    Intent intent = new Intent(ShapesActivity.this, ShareImageActivity.class);
                    intent.putExtra("imageSaveLocation", ShapesActivity.this.imagePath);
                    ShapesActivity.this.startActivity(intent);
                    ShapesActivity.this.finish();
                    return;
                }
                // The save is deferred to onAdClosed; nothing is written until the ad is
                // dismissed.
                ShapesActivity.this.interstitialAd.show();
            }
        });
        Typeface typeface = Typeface.createFromAsset(getAssets(), AppConstants.FONT_PATH);
        this.editIcon = (ImageView) findViewById(R.id.img_edit);
        this.shapesEditIcon = (ImageView) findViewById(R.id.img_shapesEdit);
        this.editLabel = (TextView) findViewById(R.id.txt_edit);
        this.editLabel.setTypeface(typeface);
        this.shapesEditLabel = (TextView) findViewById(R.id.txt_shapesEdit);
        this.shapesEditLabel.setTypeface(typeface);
        this.shapesEditTitle.setTypeface(Typeface.createFromAsset(getAssets(), AppConstants.FONT_PATH));
        this.colorButton.setOnClickListener(this);
        for (int i = 0; i < this.facetuneImages.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.gallery_images, null);
            final ImageView shapeThumbnail = (ImageView) view.findViewById(R.id.gallery_img);
            // The index is stored as the view id so the click handler can map the thumbnail back
            // to its shapeImages entry.
            shapeThumbnail.setId(i);
            shapeThumbnail.setImageResource(this.facetuneImages[i]);
            shapeThumbnail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.shapesLayout.addView(view);
            shapeThumbnail.setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                    // Re-tapping the current shape does nothing, which avoids decoding and tinting
                    // the same drawable again.
                    if (ShapesActivity.this.shapeResId != ShapesActivity.this.shapeImages[shapeThumbnail.getId()]) {
                        ShapesActivity.this.shapeResId = ShapesActivity.this.shapeImages[shapeThumbnail.getId()];
                        if (ShapesActivity.this.colorSelected) {
                            // Tint the new shape with the color chosen earlier
                            LightingColorFilter filter = new LightingColorFilter(0, ShapesActivity.this.shapeColor);
                            Paint paint = new Paint();
                            paint.setColorFilter(filter);
                            Bitmap bmpOld = ShapesActivity.this.coloredShape;
                            try {
                                // decodeResource returns an immutable bitmap, so a mutable
                                // ARGB_8888 copy is made for the Canvas to draw on.
                                ShapesActivity.this.coloredShape = BitmapFactory.decodeResource(ShapesActivity.this.getResources(), ShapesActivity.this.shapeResId).copy(Bitmap.Config.ARGB_8888, true);
                                // Draws the bitmap onto itself through the tinted paint,
                                // recolouring it in place.
                                new Canvas(ShapesActivity.this.coloredShape).drawBitmap(ShapesActivity.this.coloredShape, 0.0f, 0.0f, paint);
                                ShapesActivity.this.shapeBackground.setBackgroundDrawable(new BitmapDrawable(ShapesActivity.this.coloredShape));
                                // The old tinted bitmap is recycled only after the new background
                                // is set, so the view never draws a recycled bitmap.
                                if (!(bmpOld == null || bmpOld.isRecycled())) {
                                    bmpOld.recycle();
                                    System.gc();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // Without a chosen colour the drawable is used as is, and no bitmap
                            // copy is kept.
                            ShapesActivity.this.shapeBackground.setBackgroundResource(ShapesActivity.this.shapeResId);
                        }
                        ShapesActivity.this.shapeBackground.invalidate();
                    }
                }
            });
        }
        for (int j = 0; j < this.thumbImages.length; j++) {
            View viewlook = getLayoutInflater().inflate(R.layout.pic_lookup_layout, null);
            final ImageView imgLookup = (ImageView) viewlook.findViewById(R.id.lookup_img);
            imgLookup.setId(j);
            imgLookup.setImageResource(this.thumbImages[j]);
            imgLookup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.lookupGallery.addView(viewlook);
            imgLookup.setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                    // Taps on the lookup already applied are skipped; the check compares drawable
                    // ids from lookupImages.
                    if (ShapesActivity.currentLookup != ShapesActivity.this.lookupImages[imgLookup.getId()]) {
                        ShapesActivity.currentLookup = ShapesActivity.this.lookupImages[imgLookup.getId()];
                        // Resetting to the original photo makes each lookup start from the
                        // unfiltered image.
                        ShapesActivity.this.currentBitmap = ShapesActivity.this.originalBitmap;
                        // The cached filter bitmap is freed only after a filter result was used in
                        // shapes mode.
                        if (ShapesActivity.this.filterApplied.booleanValue() && FilterTools.cachedBitmap != null && !FilterTools.cachedBitmap.isRecycled()) {
                            FilterTools.cachedBitmap.recycle();
                            FilterTools.cachedBitmap = null;
                            System.gc();
                        }
                        FilterTools.pickFilter(ShapesActivity.this, new FilterTools.OnFilterPickedListener() {
                            public final void onFilterPicked(GPUImageFilter pickedFilter) {
                                boolean storeFilter = true;
                                // A null pick is ignored once a filter is set, so the previous
                                // filter stays; before any filter is set, even a null pick is
                                // stored.
                                if (ShapesActivity.this.gpuFilter != null && pickedFilter == null) {
                                    storeFilter = false;
                                }
                                if (storeFilter) {
                                    ShapesActivity.this.gpuFilter = pickedFilter;
                                    ShapesActivity.this.gpuImage.setFilter(ShapesActivity.this.gpuFilter);
                                }
                                ShapesActivity.this.gpuImage.requestRender();
                            }
                        });
                        try {
                            // Runs the filter held by gpuImage over the original photo; the result
                            // becomes the image saved later or shown on the shape screen.
                            ShapesActivity.this.currentBitmap = ShapesActivity.this.gpuImage.getBitmapWithFilterApplied(ShapesActivity.this.currentBitmap);
                            if (ShapesActivity.this.shapesMode.booleanValue()) {
                                ShapesActivity.this.imageFrame.removeAllViews();
                                // In shapes mode the photo view is rebuilt around the filtered
                                // bitmap, replacing the old one and any position the user gave it.
                                ShapesActivity.this.imageFrame.addView(new RotateZoomView(ShapesActivity.this, ShapesActivity.this.currentBitmap));
                                ShapesActivity.this.filterApplied = Boolean.valueOf(true);
                                return;
                            }
                            ShapesActivity.this.previewImage.setImageBitmap(ShapesActivity.this.currentBitmap);
                        } catch (NullPointerException e) {
                            // On a null pointer or out of memory error, gpuImage is reset to the
                            // original photo and currentBitmap keeps the original; any other
                            // exception leaves things as they are.
                            ShapesActivity.this.gpuImage.setImage(ShapesActivity.this.originalBitmap);
                        } catch (OutOfMemoryError e2) {
                            ShapesActivity.this.gpuImage.setImage(ShapesActivity.this.originalBitmap);
                            System.gc();
                        } catch (Exception e3) {
                        }
                    }
                }
            });
        }
        // Shape screen is made as tall as the screen is wide. CENTER_IN_PARENT centers it in its
        // parent.
        RelativeLayout.LayoutParams paramsImg = (RelativeLayout.LayoutParams) this.shapeScreen.getLayoutParams();
        paramsImg.height = this.screenWidth;
        // CENTER_IN_PARENT is added to the rule set the layout already defines for this view.
        paramsImg.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.shapeScreen.setLayoutParams(paramsImg);
        // A null decode means the intent path did not yield an image; a toast is shown and the
        // screen closes.
        if (this.originalBitmap != null) {
            this.imageFrame.addView(new RotateZoomView(this, this.currentBitmap));
        } else if (toast != null) {
            // The toast is static and shared by instances, so any earlier one is cancelled before
            // a new one is shown.
            toast.cancel();
            toast = Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT);
            toast.show();
            finish();
        } else {
            toast = Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT);
            toast.show();
            finish();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facetune_edit:
                // Once shapes mode has been entered, the edit tab shows lookups over the shape
                // screen and saving still captures the composition.
                if (this.shapesMode.booleanValue()) {
                    this.saveScreen = true;
                    this.colorButton.setVisibility(View.GONE);
                    this.shapeScreen.setVisibility(View.VISIBLE);
                    this.shapesLayout.setVisibility(View.GONE);
                    this.scrollLayout.setVisibility(View.VISIBLE);
                    this.lookupGallery.setVisibility(View.VISIBLE);
                    this.previewImage.setVisibility(View.GONE);
                    return;
                }
                // Before shapes mode, the edit tab shows the plain preview, and saving writes
                // currentBitmap directly.
                this.saveScreen = false;
                this.colorButton.setVisibility(View.GONE);
                this.shapeScreen.setVisibility(View.GONE);
                this.shapesLayout.setVisibility(View.GONE);
                this.scrollLayout.setVisibility(View.VISIBLE);
                this.lookupGallery.setVisibility(View.VISIBLE);
                this.previewImage.setVisibility(View.VISIBLE);
                return;
            case R.id.shapesEdit:
                // The photo view is rebuilt from currentBitmap so any filter applied in the plain
                // preview carries over to the shape screen.
                if (this.currentBitmap != null) {
                    this.imageFrame.removeAllViews();
                    this.imageFrame.addView(new RotateZoomView(this, this.currentBitmap));
                }
                this.saveScreen = true;
                this.shapesMode = Boolean.valueOf(true);
                this.colorButton.setVisibility(View.VISIBLE);
                this.shapeScreen.setVisibility(View.VISIBLE);
                this.scrollLayout.setVisibility(View.VISIBLE);
                this.shapesLayout.setVisibility(View.VISIBLE);
                this.lookupGallery.setVisibility(View.GONE);
                this.previewImage.setVisibility(View.GONE);
                return;
            case R.id.factune_shapes_color:
                // The dialog opens on the last confirmed colour, or on 0 before the first pick.
                new AmbilWarnaDialog(this, shapeColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public final void onOk(AmbilWarnaDialog dialog, int color) {
                        // Recording the colour here makes later shape picks reuse it through the
                        // thumbnail listener.
                        ShapesActivity.this.colorSelected = true;
                        ShapesActivity.this.shapeColor = color;
                        // Tint the current shape with the picked color
                        LightingColorFilter filter = new LightingColorFilter(0, color);
                        Paint paint = new Paint();
                        paint.setColorFilter(filter);
                        Bitmap bmpOld = ShapesActivity.this.coloredShape;
                        try {
                            // Tints the shape currently selected; the same decode, copy and draw
                            // steps as the thumbnail listener.
                            ShapesActivity.this.coloredShape = BitmapFactory.decodeResource(ShapesActivity.this.getResources(), ShapesActivity.this.shapeResId).copy(Bitmap.Config.ARGB_8888, true);
                            new Canvas(ShapesActivity.this.coloredShape).drawBitmap(ShapesActivity.this.coloredShape, 0.0f, 0.0f, paint);
                            ShapesActivity.this.shapeBackground.setBackgroundDrawable(new BitmapDrawable(ShapesActivity.this.coloredShape));
                            // The previous tinted bitmap is freed only after the new background is
                            // set.
                            if (bmpOld != null && !bmpOld.isRecycled()) {
                                bmpOld.recycle();
                                System.gc();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Cancelling keeps the current colour and shape unchanged.
                    public final void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.screenBitmap != null && !this.screenBitmap.isRecycled()) {
            this.screenBitmap.recycle();
            this.screenBitmap = null;
            System.gc();
        }
        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()) {
            this.originalBitmap.recycle();
            this.originalBitmap = null;
            System.gc();
        }
        if (this.coloredShape != null && !this.coloredShape.isRecycled()) {
            this.coloredShape.recycle();
            this.coloredShape = null;
            System.gc();
        }
    }

    /**
     * Saves to AppConstants.SAVE_PATH; the returned path is checked for existence by callers.
     */
    private String saveBitmap(Bitmap bmp) {
        return saveBitmap(AppConstants.SAVE_PATH, bmp);
    }

    /**
     * Returns the intended path in every case, even when writing failed, so callers decide success
     * by checking that the file exists.
     */
    private String saveBitmap(String folder, Bitmap bmp) {
        // Creates any missing parent folders; the result is not checked, and a failure shows up
        // later when the file is opened for writing.
        new File(folder).mkdirs();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;
        // The folder is joined to the file name with no separator added, so it must already end in
        // one; the random UUID gives each save a new name.
        String path = folder + UUID.randomUUID().toString() + ".png";
        try {
            File dstFile = new File(path);
            // A file with this name is deleted and created again, so a save never adds to an
            // existing file.
            if (dstFile.exists()) {
                dstFile.delete();
                try {
                    dstFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                dstFile.createNewFile();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            OutputStream outStream = new BufferedOutputStream(new FileOutputStream(dstFile));
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } finally {
                // Closing in finally releases the file even when compress throws a null pointer
                // exception.
                outStream.close();
            }
            // Asks the media scanner to index the new file so that gallery apps can list it; both
            // callbacks are empty.
            MediaScannerConnection.scanFile(this, new String[]{dstFile.toString()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                public final void onMediaScannerConnected() {
                }

                public final void onScanCompleted(String path, Uri uri) {
                }
            });
            return path;
        } catch (FileNotFoundException ex2) {
            ex2.printStackTrace();
            return path;
        } catch (IOException e3) {
            // A partly written file must not pass for a saved image.
            new File(path).delete();
            return path;
        }
    }
}
