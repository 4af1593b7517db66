/*
 * Camera screen that shows a live filtered preview and captures filtered photos. onStart opens a
 * camera through CameraSession, which picks preview and picture sizes and hands the camera to
 * GPUImage to render into the GLSurfaceView; onStop releases it. Filter thumbnails are built with
 * view ids equal to their index, and the click listeners and applyFilter rely on those ids. The
 * capture button starts a countdown and posts captureRunnable after timerSeconds;
 * PhotoTakenCallback then saves the image and calls openPreview. onPause saves an interrupted
 * countdown and onResume restarts it, and permission request codes 100, 110 and 111 are resolved
 * in onRequestPermissionsResult.
 */
package com.evnonex.beautyselfiecamera.selficam;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.evnonex.beautyeditor.MyCreationActivity;
import com.evnonex.beautyselfiecamera.utils.AppState;
import com.evnonex.beautyselfiecamera.utils.ImageSaver;
import com.qcamera.photolab.R;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class SelfiCamera extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener{

    private jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;

    /**
     * Static, so it outlives the activity instance; 0 makes chooseCamera pick id 1 when two
     * cameras exist, and the switch button keeps it in step with cameraId.
     */
    private static int cameraFacing = 0;
    /**
     * Raw degrees from the orientation listener, or -1 when the device is flat; it is sent to the
     * preview screen as "rotation".
     */
    private static int deviceOrientation;
    private OrientationEventListener orientationEventListener;

    GLSurfaceView glSurfaceView;
    private GPUImageFilter filter;
    /**
     * Set by PhotoTakenCallback and recycled once the image is saved or the gallery is opened.
     */
    Bitmap capturedBitmap = null;

    //buttons to handle click events

    ImageView timerButton,switchCameraButton,rectangleButton,squareButton,galleryButton,captureButton,myCreationButton,backButton;

    //views to set in the layout ,rest will just be used for event handling
    private View backgroundView,topStrip,bottomStrip;

    // root layout, its size is used to size the strips
    private RelativeLayout rootLayout;

    private LinearLayout effectsGallery;  // container for showing the filter  thumbnails

    //seekbar to display and manage the set interval timer

    private SeekBar timerSeekBar;

    private TextView filterNameText;  // to set the photo filter name on the GL surface
    TextView timeText,timerCountText;

    private LinearLayout timerBar,bottomBar;

    private CameraHelper cameraHelper;  //helper to access the cameras
    private CameraSession cameraHolder;  //class that wraps around camera

    private boolean capturePending = false;

    private View overlayItem;
    ImageView overlayImage,lineImage;   // to create the view in the filter list

    /**
     * True from the capture click until openPreview; onPause and onResume use it to tell whether a
     * countdown was interrupted.
     */
    boolean capturing=false;

    Handler handler;

    /**
     * Seconds currently shown by startCountdown; onPause copies it to savedCountdown so onResume
     * can resume from that value.
     */
    int countdown=0;
    int savedCountdown=0;
    /**
     * Updated only when a filter finishes loading, and passed to the preview as "filterPos".
     */
    int filterIndex = 0;

    //names of the filter applied on the image
    String[] filterNames = { "Default","1977", "AMARO", "BRANNAN",
            "EARLYBIRD", "HEFE", "HUDSON", "INKWELL", "LOMO",
            "LORD KELVIN", "NASHVILLE", "RISE","SIERRA", "SUTRO",
            "TOASTER","VALENCIAL", "XPROLL"};
    /**
     * 0 is the square mode with the strips hidden, and 1 is the rectangle mode with the strips
     * shown; it is passed to the preview as "flag".
     */
    int stripMode=0;

    int idleCounter = 0;

    ImageSaver imageSaver;

    private Context context;  // to keep the context
    int activeColor;

    int inactiveColor;

    /*
        Drawable resource IDs of the filter thumbnails
    * */
    private Integer[] filterIcons = {
            R.drawable.first, R.drawable.filter1977,
            R.drawable.amaro, R.drawable.brannan,
            R.drawable.earlybird, R.drawable.hefe,
            R.drawable.hudson, R.drawable.inkwell,
            R.drawable.lomo, R.drawable.lordkelvin,
            R.drawable.nashville, R.drawable.rise,
            R.drawable.sierra, R.drawable.sutro,
            R.drawable.toaster, R.drawable.valencial,
            R.drawable.xproll

    };



    Animation scaleAnimation;
    /**
     * Guards the gallery button: set on a tap and cleared 2000 ms later by GalleryUnlockRunnable.
     */
    boolean galleryPending = false;


    /**
     * Builds the screen and loads the ad, but does not open the camera; onStart does that, after
     * the camera permission result if one was requested.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_camera);


         interstitialAd= new com.google.android.gms.ads.InterstitialAd(this);


            interstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();


            interstitialAd.loadAd(adRequest);
            // The listener reloads the ad after each close and opens the creations screen if that
            // tap started the ad.
            interstitialAd.setAdListener(new AdCloseListener(this));



        AppState.screenFlag = 1;
        context = this;

        //check for permission and ask user to grant the permission

        if (!hasPermission(permissions[0])) {
            // Code 111 is answered in onRequestPermissionsResult: a grant opens the camera, and a
            // denial finishes the activity.
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 111);
        }

        sdkVersion = Build.VERSION.SDK_INT;

        imageSaver = new ImageSaver(context);
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        activeColor = getResources().getColor(R.color.drawable_active);
        inactiveColor = getResources().getColor(R.color.drawable_deactive);

         timerButton = (ImageView) findViewById(R.id.ivTimer);
         galleryButton = (ImageView) findViewById(R.id.ivGallery);
         switchCameraButton = (ImageView) findViewById(R.id.img_switch_camera);
         captureButton = (ImageView) findViewById(R.id.button_capture);
         squareButton = (ImageView) findViewById(R.id.square);
         rectangleButton = (ImageView) findViewById(R.id.rectangle);
         myCreationButton = (ImageView) findViewById(R.id.ivMyCreation);
         effectsGallery = (LinearLayout) findViewById(R.id.effects_gallery);
         backButton =(ImageView) findViewById(R.id.ivBack);
         timerCountText = (TextView) findViewById(R.id.tvTimerCount);

        cameraHelper = new CameraHelper(context);
        cameraHolder = new CameraSession();

        glSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);

        rootLayout=(RelativeLayout)findViewById(R.id.rl);

        filterNameText= (TextView) findViewById(R.id.filter_name);
        timeText= (TextView) findViewById(R.id.time_set);

        topStrip = findViewById(R.id.strip1);
        bottomStrip = findViewById(R.id.strip2);

        backgroundView = findViewById(R.id.background);


        timerSeekBar = (SeekBar) findViewById(R.id.seekBar);
        timerBar = (LinearLayout) findViewById(R.id.bar1);
        bottomBar = (LinearLayout) findViewById(R.id.bar2);
        lineImage=(ImageView) findViewById(R.id.line);


        /*
            Creating the GpuImage object, it needs a context
         */
        gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
        /*
            Handing over the GlSurfaceView to GpuImage class and setting up its renderer
         */
        gpuImage.setGLSurfaceView(glSurfaceView);



        /*
            Orientation listener keeping the device orientation for the preview screen
         */

        orientationEventListener = new OrientationEventListener(context,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                deviceOrientation = orientation;
            }
        };
        // Kept enabled for the activity's lifetime and disabled in onDestroy.
        orientationEventListener.enable();

        /*
            hiding the switch camera button unless both cameras are available
         */
        if (!cameraHelper.impl.hasCamera(1) || !cameraHelper.impl.hasCamera(0)) {
            switchCameraButton.setVisibility(View.GONE);
        }

        // Starts with the default filter at index 0; onResume applies it again.
        applyFilter(0);



        filterNameText.setVisibility(View.VISIBLE);
        filterNameText.setText(filterNames[0]);
        filterNameText.setTextSize(30);
        // The filter name shows for 5 seconds, then hides.
        filterNameText.postDelayed(new Runnable() {
            @Override
            public void run() {
                filterNameText.setVisibility(View.INVISIBLE);
            }
        }, 5000);

        // Hides the background view one second after creation.
        backgroundView.postDelayed(new Runnable() {
            @Override
            public void run() {
                backgroundView.setVisibility(View.INVISIBLE);
            }
        }, 1000);


        //setting onclickListeners
        timerButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        rectangleButton.setOnClickListener(this);
        squareButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        myCreationButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        //load the filter images in the filter gallery
        loadFilterOverlays();

        // to hide the timer gallery
        timerBar.setVisibility(View.INVISIBLE);

          //set the click listeners on the filter thumbnails
          setFilterClickListeners();


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }



    @Override
    public void onBackPressed(){
        DialogFragment exitBottomSheetFragment=new ExitBottomSheetFragment();
        exitBottomSheetFragment.show(getSupportFragmentManager(), "ExitBottomSheet");
    }



    /**
     * Holds the single open camera and its id; camera is null whenever the camera is released, and
     * startPreview reopens it in that case.
     */
    final class CameraSession {
        Camera camera;
        int cameraId;

        private CameraSession() {
        }

        public final void chooseCamera() {

            // Example: with two cameras and cameraFacing 0 the id is 1; with one camera, or with
            // cameraFacing 1, it is 0.
            cameraId = cameraHelper.getNumberOfCameras() == 2 && cameraFacing == 0 ? 1 : 0;
            startPreview(cameraId);
        }

        /**
         * Opens the camera if needed, sets preview size, picture size and focus, then gives the
         * camera to GPUImage. Any exception is swallowed, which leaves the preview unstarted.
         */
        final void startPreview(int id) {
            try {
                if (this.camera == null) {
                    this.camera = this.openCamera(id);
                }

                Camera.Parameters parameters = this.camera.getParameters();

                Camera.Size previewSize;
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                double bestDiff = Double.MAX_VALUE;
                Camera.Size bestSize = null;
                double diff;
                if (sizes != null) {
                    for (Camera.Size size : sizes) {
                        // First choice is a size within 0.1 of 4:3 whose height is nearest 480.
                        // For example, 640x480 has a ratio of 1.333 and a distance of 0, while
                        // 1280x720 has a ratio of 1.78 and is skipped.
                        if (Math.abs((double) size.width / size.height - 4.0 / 3.0) <= 0.1 && Math.abs(size.height - 480) < bestDiff) {
                            bestSize = size;
                            bestDiff = Math.abs(size.height - 480);
                        }
                    }

                    // If no size is near 4:3, the height nearest 480 wins regardless of aspect
                    // ratio.
                    if (bestSize == null) {
                        bestDiff = Double.MAX_VALUE;
                        for (Camera.Size size : sizes) {
                            diff = Math.abs(size.height - 480);
                            if (diff < bestDiff) {
                                bestDiff = diff;
                                bestSize = size;
                            }
                        }
                    }
                    previewSize = bestSize;
                } else {
                    previewSize = null;
                }

                // widest 4:3 picture size not wider than 1280
                Camera.Size pictureSize = null;
                for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                    // Integer division, so 1280x960 gives 320 == 320 and passes, while 1280x720
                    // gives 320 vs 240 and fails; near-4:3 sizes can also pass through truncation.
                    if (size.width / 4 == size.height / 3) {
                        // Keeps the widest qualifying size up to 1280 pixels wide.
                        if( (pictureSize == null || size.width > pictureSize.width)  && size.width <= 1280){
                            pictureSize = size;

                        }
                    }
                }
                if (pictureSize == null) {
                    // Falls back to the first size the camera lists.
                    pictureSize = parameters.getSupportedPictureSizes().get(0);
                }

                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                // Continuous picture focus is used when available; captureRunnable reads the mode
                // back to decide whether to call autoFocus first.
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                this.camera.setParameters(parameters);

                int orientation = cameraHelper.getCameraDisplayOrientation(SelfiCamera.this, this.cameraId);

                boolean isFrontFacing = false;
                final CameraHelper.CameraInfo info = new CameraHelper.CameraInfo();
                cameraHelper.getCameraInfo(this.cameraId, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    isFrontFacing = true;
                }

                if (camera != null) {
                    // Passes the display rotation and mirrors horizontally for the front camera
                    // only, with no vertical flip.
                    gpuImage.setUpCamera(
                            this.camera,
                            orientation,
                            isFrontFacing, false);
                }
            } catch (Exception ignored) {

            }
        }


        /**
         * Returns null if opening fails; startPreview then throws on getParameters and stops
         * inside its catch.
         */
        private Camera openCamera(int id) {
            Camera camera = null;
            try {
                camera = cameraHelper.impl.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return camera;
        }

        /**
         * Clears the preview callback before stopping and releasing. It nulls the field so the
         * next startPreview opens a new camera.
         */
        final void releaseCamera() {
            try {
                if (this.camera != null) {
                    cameraHolder.camera.setPreviewCallback(null);
                    this.camera.stopPreview();
                    this.camera.release();
                    this.camera = null;
                }
            } catch (NullPointerException ignored) {

            }
        }


    }







    /**
     * Tolerates a null or already recycled bitmap, so repeated calls are harmless.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    /*

        Opening the preview screen for the saved capture
     */
    public final void openPreview(String filePath) {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }

        recycleBitmap(this.capturedBitmap);
        Intent previewIntent = new Intent(this, PreviewActivity.class);
        previewIntent.putExtra("file_cap", filePath);
        previewIntent.putExtra("flag", stripMode);
        previewIntent.putExtra("rotation", deviceOrientation);
        previewIntent.putExtra("cameraId", cameraHolder.cameraId);
        previewIntent.putExtra("filterPos", this.filterIndex);
        startActivity(previewIntent);
        loadFilterOverlays();
        // Clearing this stops onResume from restarting a countdown when the user returns.
        this.capturing = false;
    }


    private Dialog loadingDialog = null;

    /**
     *
     * Starting the countdown timer .................
     */
    private void startCountdown(final TextView tv, final int seconds) {
        this.countdownText = tv;
        if (seconds == 0) {
            this.timerSeekBar.setProgress(seconds);
            this.countdownText.setText("");
        } else {
            this.countdownText.setText(String.valueOf(seconds));
            final Animation anim = new AlphaAnimation(1.0F, 0.0F);
            anim.setDuration(1000L);
            // Records the shown value so onPause can save how far the countdown got.
            this.countdown = seconds;
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public final void onAnimationEnd(Animation animation) {
                    startCountdown(SelfiCamera.this.countdownText, seconds - 1);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }

                @Override
                public final void onAnimationStart(Animation animation) {
                }
            });
            this.countdownText.startAnimation(anim);
        }
    }


    /**
     * Returns the most recently modified entry in the directory, or null if the directory is
     * missing, unreadable or empty; on ties the earlier entry is kept.
     */
    private static File getLastModifiedFile(String directoryFilePath) {
        File directory = new File(directoryFilePath);
        File[] files = directory.listFiles();
        if(files == null || files.length == 0) {
            return null;
        }

        File lastModifiedFile = files[0];
        for (int i = 1; i < files.length; i++) {
            if (lastModifiedFile.lastModified() < files[i].lastModified()) {
                lastModifiedFile = files[i];
            }
        }
        Log.i("viewLastmodifiedFile", lastModifiedFile.getAbsolutePath());
        return lastModifiedFile;
    }


    /**
     *
     * Called when button is  Clicked  from the Capture layout ..............
     */


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ivMyCreation:
                // AdCloseListener checks this code, so the creations screen opens after the ad
                // closes, or opens at once when no ad is loaded.
                pendingCreationCode = 100;
                if (this.interstitialAd != null) {
                    if (this.interstitialAd.isLoaded()) {
                        this.interstitialAd.show();
                    } else {
                        openMyCreation();
                    }
                } else {
                    openMyCreation();
                }
                return;
            case R.id.ivTimer:
                if (timerBar.getVisibility() == View.INVISIBLE) {
                    timerBar.setVisibility(View.VISIBLE);
                }
                else
                    timerBar.setVisibility(View.INVISIBLE);
                // A new listener is attached on each timer tap and writes timerSeconds as the seek
                // bar moves.
                timerSeekBar.setOnSeekBarChangeListener(new TimerSeekBarListener(this));
                break;

            case R.id.img_switch_camera:
                timerBar.setVisibility(View.INVISIBLE);

                long lastClickDiff = SystemClock.elapsedRealtime() - lastSwitchTime;
                // Ignores switch taps that come less than 2500 ms after the last accepted switch;
                // lastSwitchTime starts at 0, so the first tap always passes.
                if (lastClickDiff >= 2500) {
                    lastSwitchTime = SystemClock.elapsedRealtime();
                    cameraHolder.releaseCamera();
                    // Cycles through the camera ids, for example 0 to 1 to 0 with two cameras.
                    cameraHolder.cameraId = (cameraHolder.cameraId + 1) % cameraHelper.getNumberOfCameras();
                    // Keeps cameraFacing matched to chooseCamera's rule, so onStart reopens the
                    // same camera after the app is backgrounded.
                    if (cameraHolder.cameraId == 1) {
                        cameraFacing = 0;
                    } else {
                        cameraFacing = 1;
                    }

                    cameraHolder.startPreview(cameraHolder.cameraId);
                }
                break;

            case R.id.square:  // to capture the image in square strip
                stripMode = 0;
                squareButton.setVisibility(View.INVISIBLE);
                rectangleButton.setVisibility(View.VISIBLE);
                topStrip.setVisibility(View.INVISIBLE);
                bottomStrip.setVisibility(View.INVISIBLE);
                break;

            case R.id.rectangle:  // to capture the image in rectangle strip
                this.stripMode = 1;
                int width = this.rootLayout.getWidth();
                int height = this.rootLayout.getHeight();
                ViewGroup.LayoutParams topstrip_params = topStrip.getLayoutParams();
                // Each strip covers half the space beyond a square. Example: a 1080x1920 root
                // gives (1920-1080)/2 = 420 pixels top and bottom, leaving a 1080x1080 window.
                int stripHeight = (height - width) / 2;
                topstrip_params.height = stripHeight;
                topstrip_params.width = width;
                topStrip.setLayoutParams(topstrip_params);
                ViewGroup.LayoutParams bottomstrip_params = bottomStrip.getLayoutParams();
                bottomstrip_params.height = stripHeight;
                bottomstrip_params.width = width;
                bottomStrip.setLayoutParams(bottomstrip_params);
                this.squareButton.setVisibility(View.VISIBLE);
                this.rectangleButton.setVisibility(View.INVISIBLE);
                this.topStrip.setVisibility(View.VISIBLE);
                this.bottomStrip.setVisibility(View.VISIBLE);
                break;

            case R.id.ivGallery:  // opens the preview screen
                // The buttons are disabled even when the guard blocks the tap; onResume enables
                // them again.
                disableButtons(); //disabling buttons to avoid multiple clicks

                if (!galleryPending) {
                    galleryPending = true;
                    view.postDelayed(new GalleryUnlockRunnable(this), 2000);

                    if (hasPermission(permissions[1])) {
                        recycleBitmap(this.capturedBitmap);
                        resetTimer();
                        startActivity(new Intent(this, PreviewActivity.class));
                    } else {
                        // Code 100 is answered in onRequestPermissionsResult, which opens the
                        // gallery on a grant.
                        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{permissions[1]}, 100);
                    }
                }
                break;

            case R.id.button_capture:  // capturing the image from the camera
                this.capturing = true;
                this.disableButtons();
                this.timerBar.setVisibility(View.INVISIBLE);
                // The countdown display and the capture delay both use timerSeconds. With 5
                // seconds the capture fires after 5000 ms; with 0 it fires at once and no
                // countdown shows.
                this.startCountdown(this.timeText, this.timerSeconds);
                this.handler = new Handler();
                this.handler.postDelayed(this.captureRunnable, this.timerSeconds * 1000);
                break;
        }
    }



    /**
     * Returns the timer to zero so the next capture fires immediately.
     */
    private void resetTimer(){

        timerSeconds = 0;
        timerSeekBar.setProgress(timerSeconds);
        timeText.setText("");
        timerBar.setVisibility(View.INVISIBLE);

    }


    /**
     * Runtime permissions apply from API 23 on; on older devices hasPermission always returns
     * true.
     */
    private static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }


    /**
     *
     * Applying selected filter on the GLSurfaceView .............
     */

    protected final void applyFilter(final int position) {

        FilterLoader.loadFilter(position, this.getApplicationContext(), new FilterLoader.FilterCallback() {

            @Override
            public final void onFilterLoaded(GPUImageFilter filter) {
                filterIndex = position;
                // Replaces the filter when none is set yet, or when the new one is a different
                // class. A null result, or one of the same class as the current filter, keeps the
                // current filter.
                if (SelfiCamera.this.filter == null || filter != null && !SelfiCamera.this.filter.getClass().equals(filter.getClass())) {
                    SelfiCamera.this.filter = filter;
                    gpuImage.setFilter(SelfiCamera.this.filter);
                }

                gpuImage.requestRender();
            }
        });
    }


    /**
     * Stops a pending capture, resets the timer display and releases the camera. Any exception
     * silently skips the remaining steps.
     */
    private void cancelCapture() {
        try{

            handler.removeCallbacks(captureRunnable);
            handler.removeMessages(0);
            countdownText.setAnimation(null);
            countdownText.setText("");
            timeText.setText("");
            timerSeekBar.setProgress(0);
            timeText.setText("0");
            startCountdown(this.timeText, 0);
            cameraHolder.releaseCamera();
            }catch(Exception e){}

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        orientationEventListener.disable();
        try{
            cameraHolder.releaseCamera();

            }catch(Exception e){}

    }

    @Override
    public void onPause() {
        if (capturing) {
            handler.removeCallbacks(captureRunnable);
            handler.removeMessages(0);
            countdownText.clearAnimation();
            savedCountdown = countdown;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
        if (requestCode != 100) {
            switch (requestCode) {
                case 110:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openPreview(imageSaver.saveImage(capturedBitmap));
                        return;
                    }
                    cancelCapture();
                    finish();
                    return;
                case 111:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        cameraHolder.chooseCamera();
                        return;
                    }
                    cancelCapture();
                    finish();
                    return;
                default:
                    return;
            }
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recycleBitmap(capturedBitmap);
            resetTimer();
            startActivity(new Intent(this, PreviewActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadFilterOverlays appends thumbnails, so the old ones are removed first to avoid
        // duplicates.
        effectsGallery.removeAllViews();
        Log.i("callMetod", "onResume");
        loadFilterOverlays();
        setFilterClickListeners();
        applyFilter(0);
        // Example: with a 5-second timer paused at 3, the countdown restarts at 3 and the capture
        // is posted 3000 ms later.
        if (timerSeconds > 0 && capturing) {
            // resume the countdown that was interrupted by onPause
            disableButtons();
            timeText.setText(String.valueOf(savedCountdown));
            startCountdown(timeText, savedCountdown);
            handler.postDelayed(captureRunnable, savedCountdown * 1000);
        } else {
            switchCameraButton.setEnabled(true);
            captureButton.setEnabled(true);
            timerButton.setEnabled(true);
            rectangleButton.setEnabled(true);
            squareButton.setEnabled(true);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        // Paired with onStop, so the camera is held only while the activity is visible.
        super.onStart();
        cameraHolder.chooseCamera();
    }

    @Override
    public void onStop() {
        super.onStop();
        cameraHolder.releaseCamera();
    }

    int pendingCreationCode;

    /**
     * Only the timer, capture, switch and strip buttons are disabled; gallery and creations stay
     * active. onResume re-enables them.
     */
    private void disableButtons() {
        switchCameraButton.setEnabled(false);
        captureButton.setEnabled(false);
        timerButton.setEnabled(false);
        rectangleButton.setEnabled(false);
        squareButton.setEnabled(false);
    }


    /**
     * Finds each thumbnail by the index id loadFilterOverlays gave it, so it must run after the
     * thumbnails are added.
     */
    private void setFilterClickListeners(){

        for(int i=0;i<filterIcons.length;i++) {

            final ImageView filterIcon = (ImageView) findViewById(i);  // casting id  of each filter image to ImageView

            filterIcon.setOnClickListener(new View.OnClickListener() {

                // The index is captured when the listener is created, and the click uses it to
                // pick both the name and the filter.
                final int position = filterIcon.getId();  // position of the clicked Filter
                @Override
                public void onClick(View view) {

                    for (int i = 0; i < filterIcons.length; i++) {

                        ImageView currentImage = (ImageView) findViewById(i); //casting the view right before it is going to change its background color

                        // Highlights only the tapped thumbnail, using the same white-on-black
                        // scheme loadFilterOverlays starts with.
                        if (i != view.getId())  //setting the in active/un-clicked images bakground to black color
                            currentImage.setBackgroundColor(Color.BLACK);
                        else
                            currentImage.setBackgroundColor(Color.WHITE); // setting the active/clicked images background to white
                       }

                    filterNameText.setVisibility(View.VISIBLE);
                    filterNameText.setText(filterNames[position]);
                    filterNameText.setTextSize(30);
                    filterNameText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            filterNameText.setVisibility(View.INVISIBLE);

                        }
                    }, 5000);

                    applyFilter(position);
                    System.gc();
                }
            });

        }
    }




    final void openMyCreation(){

        Intent intent = new Intent(this, MyCreationActivity.class);
        startActivity(intent);

    }





    /**
     * Adds the filter thumbnails to the effects gallery
     */
    private void loadFilterOverlays() {
        for(int i=0;i<filterIcons.length;i++){

            overlayItem = getLayoutInflater().inflate(R.layout.overlay_layout, null);
            overlayImage = (ImageView) overlayItem.findViewById(R.id.overlay_img);
            TextView tv= (TextView) overlayItem.findViewById(R.id.fil_name);
            tv.setText(filterNames[i]);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            overlayImage.setId(i);
            overlayImage.setImageResource(filterIcons[i]);
            overlayImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            overlayImage.setPadding(5, 5, 5, 5);
            effectsGallery.addView(overlayItem);
            // The default filter is marked white, as a tap marks the chosen one.
            overlayImage.setBackgroundColor(overlayImage.getId() == 0 ? Color.WHITE : Color.BLACK);
        }



    }



    /**
     * Index 0 is camera and index 1 is storage; hasPermission and the request calls rely on this
     * order.
     */
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};


   private long lastSwitchTime = 0;

    /**
     * Set by TimerSeekBarListener and reset by resetTimer. It is both the countdown start value
     * and the capture delay in seconds.
     */
    int timerSeconds=0;

    /**
     * Does nothing if the camera was released. With continuous focus it shoots at once; otherwise
     * it autofocuses first and shoots whether or not focusing succeeded.
     */
    private Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            if (cameraHolder.camera == null) {
                return;
            }

            // Current focus mode of the camera
            String focusMode = cameraHolder.camera.getParameters().getFocusMode();

            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                try {
                    cameraHolder.camera.takePicture(null, null, new PhotoTakenCallback(SelfiCamera.this));
                }catch (RuntimeException e) {
                    // On a capture failure it shows a message, cancels and restarts the activity
                    // from its own intent.
                    Toast.makeText(getApplicationContext(), "There is some problem in capturing the image, try again", Toast.LENGTH_SHORT).show();
                    cancelCapture();
                    finish();
                    startActivity(getIntent());
                }
            } else {
                cameraHolder.camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                        try {
                            cameraHolder.camera.takePicture(null, null, new PhotoTakenCallback(SelfiCamera.this));
                        }catch (RuntimeException e) {
                            Toast.makeText(getApplicationContext(), "There is some problem in capturing the image, try again", Toast.LENGTH_SHORT).show();
                            cancelCapture();
                            finish();
                            startActivity(getIntent());
                        }

                    }

                });

            }

        }
    };



    /**
     * Below API 23 every permission counts as granted.
     */
    boolean hasPermission(String permission) {
        return !needsRuntimePermission() || androidx.core.app.ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * The view the running countdown animates; cancelCapture and onPause act on it.
     */
    private TextView countdownText = null;


    int sdkVersion;


    com.google.android.gms.ads.InterstitialAd interstitialAd;




}
