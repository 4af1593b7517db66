/*
 * Hosts the face makeup editor screen. It decodes the chosen photo scaled to the screen width,
 * saves a copy and shows it. It then runs dlib landmark detection in the background to fill the
 * shared static face fields that the child editors read. Tool taps launch child editor screens
 * with the saved image path; some first show a loaded interstitial ad and open the editor only
 * when it closes, using the pendingAction code. Child results replace the shared bitmap and the
 * shown image, and face-dependent tools check the landmark list first, so they refuse with a toast
 * until detection has added points.
 */
package com.evnonex.beautyeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.beautyselfiecamera.beautylib.AppConstants;
import com.evnonex.beautyselfiecamera.beautylib.Landmark;
import com.evnonex.beautyselfiecamera.selficam.SelfiCamera;
import com.evnonex.beautyselfiecamera.utils.BitmapSaver;
import com.evnonex.beautyselfiecamera.utils.EditorHelper;
import com.evnonex.beautyselfiecamera.utils.TouchImageView;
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

public class FaceTuneEditor extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Landmark points of every detected face, appended in detection order, with each face's
     * indices starting again at 0. Replaced with an empty list in each onCreate and stays empty
     * until FaceDetectTask adds to it.
     */
    public static List<Landmark> faces;
    /**
     * Left, top, right and bottom of the last face in the detector's result list, in the pixel
     * space of currentBitmap.
     */
    public static int[] faceBounds;
    /**
     * Holds the same four values as faceBounds, as a Rect.
     */
    public static Rect faceRect;
    /**
     * Image being edited, shared statically; onActivityResult recycles it before swapping in an
     * image returned by a child editor.
     */
    public static Bitmap currentBitmap;


    // Editor opened after the interstitial ad is closed
    int pendingAction;
    /**
     * Loaded in onCreate and reloaded after each close. onClick shows it only when isLoaded is
     * true; otherwise the chosen editor opens at once.
     */
    InterstitialAd interstitialAd;
    private Context context;
    Animation scaleAnimation;
    public int sdkVersion;
    String modelPath;
    HorizontalScrollView toolScroll;
    /*-----------Editor Item image view----------*/
    private ImageView blemishIcon;
    private ImageView eyesIcon;
    private ImageView lipsIcon;
    private ImageView blushIcon;
    private ImageView blurIcon;
    private ImageView doneButton;
    private ImageView whittenIcon;
    private ImageView foundationIcon;
    /*------------Editor Item Text Label-----------*/
    private TextView titleLabel;
    private TextView blemishLabel;
    private TextView eyesLabel;
    private TextView lipsLabel;
    private TextView blushLabel;
    private TextView whittenLabel;
    private TextView blurLabel;
    private TextView foundationLabel;
    /*--------Editor Child Activity's Request Codes---------*/
    private int blemishRequest = 300;
    private int blurRequest = 400;
    private int eyesRequest = 100;
    private int lipRequest = 200;
    private int whittenRequest = 500;
    /*-----Layout LinearLayout of Image and Text Label----*/
    private LinearLayout blemishLayout;
    private LinearLayout lipsLayout;
    private LinearLayout eyesLayout;
    private LinearLayout blushLayout;
    private LinearLayout whittenLayout;
    private LinearLayout foundationLayout;
    private LinearLayout blurLayout;
    /*--------Current Image file Properties--------*/
    private String imagePath;
    private TouchImageView imageView;
    private EditorHelper editorHelper;
    /**
     * Uri of the last image a child editor returned; null until then.
     */
    public Uri imageUri = null;

    /**
     * Static so a toast from an earlier showToast call can still be cancelled by the next one.
     */
    private static Toast toast = null;

    /**
     * Reads the returned image through the content resolver and points imageUri and imagePath at
     * it, so the next editor works on the edited image. Any failure, including a null intent or a
     * null data Uri, yields null and leaves the path fields as they were.
     */
    private Bitmap loadBitmapFromIntent(Intent data) {
        Bitmap bitmap = null;
        try {
            Uri contentUri = data.getData();
            if (contentUri != null) {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentUri);
                imageUri = contentUri;
                imagePath = imageUri.getPath();
            }
        } catch (Exception ignored) {
        }

        return bitmap;
    }

    /**
     * Cancels the previous toast before showing the new one, so repeated taps replace the message
     * instead of queueing several.
     */
    private void showToast(final String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == blemishRequest || resultCode == blurRequest || resultCode == lipRequest
                || resultCode == eyesRequest || resultCode == whittenRequest) {

            // The old bitmap is recycled before the new one is decoded, freeing its memory first;
            // if loading then fails, currentBitmap stays null and the view is cleared.
            if (currentBitmap != null) {
                if (!currentBitmap.isRecycled()) {
                    currentBitmap.recycle();
                    currentBitmap = null;
                    System.gc();
                }
            }

            currentBitmap = loadBitmapFromIntent(data);
            imageView.setImageBitmap(currentBitmap);
        }
        // The existing bitmap is shown again unchanged.
        if (resultCode == RESULT_CANCELED) {
            imageView.setImageBitmap(currentBitmap);
        }

    }

    @Override
    public void onBackPressed() {

        // Asks before leaving. The dialog cannot be dismissed by tapping outside, so the user must
        // pick a button; going back opens the camera screen as a new activity and finishes this
        // one.
        androidx.appcompat.app.AlertDialog.Builder alert =
                new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppAlertDialog);
        alert.setTitle("Discard");
        alert.setMessage("Your changes will be discarded.\nAre you want to go back?");

        alert.setPositiveButton("Stay Here", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(FaceTuneEditor.this, SelfiCamera.class));
                finish();
            }
        });

        alert.setCancelable(false);
        alert.show();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivDone:
                pendingAction = 100;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openShapesEditor();
                }
                break;
            case R.id.layoutEyes:
                pendingAction = 500;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openEyeColorEditor();
                }
                break;
            case R.id.layoutLips:
                pendingAction = 300;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openLipColorEditor();
                }
                break;
            case R.id.layoutBlush:
                // Blush and foundation open the lip color screen with a different ColorTarget in
                // the same extra. The face check is repeated here because these taps do not go
                // through openLipColorEditor.
                if (faces.size() > 0) {
                    Intent blushIntent = new Intent(this, LipColorActivity.class);
                    blushIntent.putExtra("imagePath", imagePath);
                    blushIntent.putExtra("isBlushChecked", ColorTarget.BLUSH);
                    startActivityForResult(blushIntent, lipRequest);
                } else {
                    showToast("Could not find face...");
                }
                break;
            case R.id.layoutFoundation:
                if (faces.size() > 0) {
                    Intent foundationIntent = new Intent(this, LipColorActivity.class);
                    foundationIntent.putExtra("imagePath", imagePath);
                    foundationIntent.putExtra("isBlushChecked", ColorTarget.FOUNDATION);
                    startActivityForResult(foundationIntent, lipRequest);
                } else {
                    showToast("Could not find face...");
                }
                break;
            case R.id.layoutAccessories:
                if (faces.size() > 0) {
                    Intent accessoriesIntent = new Intent(this, AccessoriesActivity.class);
                    accessoriesIntent.putExtra("imagePath", imagePath);
                    startActivityForResult(accessoriesIntent, blurRequest);
                } else
                    showToast("Could not find face...");
                break;
            // Whitening has no face check, so it opens even before detection has found anything.
            case R.id.layoutWhitten:
                Intent whittenIntent = new Intent(this, WhittenTeethActivity.class);
                whittenIntent.putExtra("imagePath", imagePath);
                startActivityForResult(whittenIntent, whittenRequest);
                break;
            case R.id.layoutBlemish:
                pendingAction = 200;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openBlemishEditor();
                }
                break;
            case R.id.layoutBlur:
                pendingAction = 400;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openBlurEditor();
                }
                break;
        }

    }

    final void openEyeColorEditor() {
        // Face-dependent editors need at least one landmark. The list is filled by FaceDetectTask,
        // so a tap before detection finishes also gets the toast.
        if (faces.size() > 0) {
            Intent eyeIntent = new Intent(this, EyeColorActivity.class);
            eyeIntent.putExtra("imagePath", imagePath);
            startActivityForResult(eyeIntent, eyesRequest);
        } else {
            showToast("Could not find face...");
        }
    }

    final void openBlurEditor() {
        // Blur has no face check and opens whatever detection has found.
        Intent blurIntent = new Intent(this, PointBlurActivity.class);
        blurIntent.putExtra("imagePath", imagePath);
        startActivityForResult(blurIntent, blurRequest);
    }

    final void openBlemishEditor() {
        if (faces.size() > 0) {
            Intent editBlemishIntent = new Intent(this, BlemishActivity.class);
            editBlemishIntent.putExtra("imagePath", imagePath);
            startActivityForResult(editBlemishIntent, blemishRequest);
        } else {
            showToast("Could not find face...");
        }
    }

    final void openLipColorEditor() {
        if (faces.size() > 0) {
            Intent lipIntent = new Intent(this, LipColorActivity.class);
            lipIntent.putExtra("imagePath", imagePath);
            lipIntent.putExtra("isBlushChecked", ColorTarget.LIPCOLOR);
            startActivityForResult(lipIntent, lipRequest);
        } else {
            showToast("Could not find face...");
        }
    }

    final void openShapesEditor() {
        // Started without a request code, so an image saved by the shapes screen never comes back
        // through onActivityResult here.
        Intent shapeIntent = new Intent(this, ShapesActivity.class);
        shapeIntent.putExtra("imagePath", imagePath);
        startActivity(shapeIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facetune_editor_mackup);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter_id));

        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                // Opens the editor whose code the last tap stored, then requests a new ad so a
                // later tap can show one; a code of 0 or any unlisted value opens nothing.
                switch (pendingAction) {
                    case 100:
                        openShapesEditor();
                        break;
                    case 200:
                        openBlemishEditor();
                        break;
                    case 300:
                        openLipColorEditor();
                        break;
                    case 400:
                        openBlurEditor();
                        break;
                    case 500:
                        openEyeColorEditor();
                        break;
                }
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });

        // The shared face fields are replaced before FaceDetectTask is created, because the task
        // captures the faces list when it is constructed. context must also be set first, since
        // the task's progress dialog is built from it.
        context = this;
        faces = new ArrayList<Landmark>();
        faceBounds = new int[4];
        faceRect = new Rect();
        editorHelper = new EditorHelper(context);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        sdkVersion = android.os.Build.VERSION.SDK_INT;
        BitmapSaver bitmapSaver = new BitmapSaver();//Current Image path
        // Path of the picked photo, passed by the launching screen.
        imagePath = getIntent().getStringExtra("imagePath");


        /*------------Scale animation--------------*/
        scaleAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.scale);
        LinearLayout.LayoutParams doneLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap doneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.done);

        // Both sides use the bitmap's width, giving a square 1.2 times that width; a 50 px wide
        // icon gives 60 by 60.
        doneLayoutParams.width = (int) ((1.2f) * doneBitmap.getWidth());
        doneLayoutParams.height = (int) ((1.2f) * doneBitmap.getWidth());

        // Set to repeat without end once the animation is started.
        scaleAnimation.setRepeatCount(Animation.INFINITE);

        /*---------Scale done-------------*/

        try {

            // Decodes the photo scaled against the screen width and saves it, so imagePath now
            // names the saved copy that every child editor receives. Detection later reads this
            // same bitmap.
            currentBitmap = bitmapSaver.decodeScaledBitmap(imagePath, metrics.widthPixels);
            imagePath = BitmapSaver.saveBitmap(AppConstants.SAVE_PATH, currentBitmap);
            imageView = (TouchImageView) findViewById(R.id.editor_image_view);
            doneButton = (ImageView) findViewById(R.id.ivDone);

            imageView.setImageBitmap(currentBitmap);

            Typeface typeface = Typeface.createFromAsset(getAssets(),
                    AppConstants.FONT_PATH);

            blemishIcon = (ImageView) findViewById(R.id.img_blemish);
            eyesIcon = (ImageView) findViewById(R.id.img_eyes);
            lipsIcon = (ImageView) findViewById(R.id.img_lips);
            blushIcon = (ImageView) findViewById(R.id.img_blush);
            blurIcon = (ImageView) findViewById(R.id.img_blur);
            whittenIcon = (ImageView) findViewById(R.id.img_whitten);
            foundationIcon = (ImageView) findViewById(R.id.img_foundation);

            blemishLabel = (TextView) findViewById(R.id.txt_blemish);
            blemishLabel.setTypeface(typeface);

            eyesLabel = (TextView) findViewById(R.id.txt_eyes);
            eyesLabel.setTypeface(typeface);

            lipsLabel = (TextView) findViewById(R.id.txt_lips);
            lipsLabel.setTypeface(typeface);

            blushLabel = (TextView) findViewById(R.id.txt_blush);
            blushLabel.setTypeface(typeface);

            blurLabel = (TextView) findViewById(R.id.txt_blur);
            blurLabel.setTypeface(typeface);

            whittenLabel = (TextView) findViewById(R.id.txt_whitten);
            whittenLabel.setTypeface(typeface);

            titleLabel = (TextView) findViewById(R.id.txt_editor);
            titleLabel.setTypeface(typeface);

            foundationLabel = (TextView) findViewById(R.id.txt_foundation);
            foundationLabel.setTypeface(typeface);

            /*----------------Layout of Image and Text Label(inside LinearLayout)------------*/
            blemishLayout = (LinearLayout) findViewById(R.id.layoutBlemish);
            lipsLayout = (LinearLayout) findViewById(R.id.layoutLips);
            eyesLayout = (LinearLayout) findViewById(R.id.layoutEyes);
            blushLayout = (LinearLayout) findViewById(R.id.layoutBlush);
            whittenLayout = (LinearLayout) findViewById(R.id.layoutWhitten);
            blurLayout = (LinearLayout) findViewById(R.id.layoutBlur);
            foundationLayout = (LinearLayout) findViewById(R.id.layoutFoundation);

            toolScroll = (HorizontalScrollView)
                    findViewById(R.id.horizontalScrollView);

            /*----------------Settint Click listener to Layout of Image and Text Label(inside LinearLayout)------------*/

            findViewById(R.id.layoutAccessories).setOnClickListener(this);
            blemishLayout.setOnClickListener(this);
            lipsLayout.setOnClickListener(this);
            eyesLayout.setOnClickListener(this);
            blushLayout.setOnClickListener(this);
            whittenLayout.setOnClickListener(this);
            blurLayout.setOnClickListener(this);
            foundationLayout.setOnClickListener(this);
            // Detection starts after currentBitmap is decoded and the listeners are set.
            // Face-dependent buttons still refuse until the task has added landmarks.
            new FaceDetectTask().execute();

            doneButton.setOnClickListener(this);

        } catch (Exception e) {
            // Any failure while decoding, saving or setting up views shows a toast and closes the
            // screen.
            e.printStackTrace();
            showToast("unsupported image file");
            finish();
        }
    }

    /**
     * Tells LipColorActivity which region to color; passed under the isBlushChecked extra.
     */
    public enum ColorTarget {
        LIPCOLOR,
        BLUSH,
        FOUNDATION,
    }

    /**
     * Copies the landmark model if needed and runs detection off the UI thread, behind a progress
     * dialog shown in onPreExecute and dismissed in onPostExecute.
     */
    final class FaceDetectTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task is created, so context must already be assigned.
         */
        AlertDialog progressDialog = new SpotsDialog(context, R.style.DetectFace);
        // The list of the screen that started this task; a recreated screen has a new one.
        final List<Landmark> faceList = faces;

        private Void detectFaces() {
            try {
                // The model is cached in internal storage under a fixed name, so the raw resource
                // is copied only when that file is absent.
                modelPath = new File(getFilesDir().getAbsolutePath() + "/" + "shape_detector.dat").toString();
                if (!new File(modelPath).exists()) {
                    // Copy the landmark model from raw resources to internal storage
                    InputStream in = getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
                    Log.i("viewInputStreamData", in.toString());
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(modelPath);
                        // Copies in 4096-byte chunks until read returns no more bytes.
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A partial copy would pass the exists check on every later launch.
                        new File(modelPath).delete();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            // An IOException from closing the output reaches the outer catch,
                            // which shows the no-face toast and skips detection.
                            out.close();
                        }
                    }
                }
                FaceDet faceDet = new FaceDet(modelPath);
                // Detection runs on currentBitmap, so all returned coordinates are in that
                // bitmap's pixels.
                List<VisionDetRet> results = faceDet.detect(currentBitmap);

                for (final VisionDetRet ret : results) {
                    // Both scales are 1, so the bounds are copied unchanged from the detector
                    // result.
                    int scaleY = 1;
                    int scaleX = 1;
                    // Each face overwrites faceBounds and faceRect, so after the loop they hold
                    // the last face in the results; with two faces only the second one's box
                    // remains.
                    faceBounds[0] = scaleX * ret.getLeft();
                    faceBounds[1] = scaleY * ret.getTop();
                    faceBounds[2] = scaleX * ret.getRight();
                    faceBounds[3] = scaleY * ret.getBottom();
                    faceRect.left = faceBounds[0];
                    faceRect.top = faceBounds[1];
                    faceRect.right = faceBounds[2];
                    faceRect.bottom = faceBounds[3];
                    FaceLandmark.mLandmarkPoints.clear();
                    FaceLandmark.mLandmarkPoints = ret.getFaceLandmarks();
                    PointF point;
                    // Each point gets its index within its own face; with the 68-point model, two
                    // faces add 136 entries indexed 0 to 67 twice.
                    for (int k = 0; k != ret.getFaceLandmarks().size(); ++k) {
                        point = new PointF();
                        point.set(FaceLandmark.mLandmarkPoints.get(k).x, FaceLandmark.mLandmarkPoints.get(k).y);
                        faceList.add(new Landmark(point, k));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Toasts must be shown on the UI thread, so the error path posts to it.
                // detectFaces still returns normally, so onPostExecute dismisses the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        showToast("Could not find face...");
                    }
                });
            }
            return null;
        }

        @Override
        protected final Void doInBackground(Void... params) {
            return detectFaces();
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs whether detection succeeded or failed, because detectFaces catches its own
            // exceptions.
            progressDialog.dismiss();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Made non-cancelable, so the dialog stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }


    }
}
