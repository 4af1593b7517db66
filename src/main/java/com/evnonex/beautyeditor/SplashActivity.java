/*
 * Asks for camera and storage permission, plays a chained fade-in of four images, then hands off
 * to SelfiCamera. onCreate starts loading an interstitial and registers a close listener, and both
 * onCreate and onResume run the same permission check, whose granted handler links each fade's end
 * to the start of the next. When the last fade ends, splashProgress becomes 100 and either the
 * loaded interstitial is shown, with onAdClosed doing the hand-off, or SelfiCamera opens at once.
 * splashProgress is the only state that connects the animation chain to the ad callback.
 */
package com.evnonex.beautyeditor;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.beautyselfiecamera.selficam.SelfiCamera;
import com.evnonex.permissions.PermissionHandler;
import com.evnonex.permissions.Permissions;
import com.qcamera.photolab.R;

/**
 * Plays four staged fade-ins once camera and storage permissions are granted, then opens
 * SelfiCamera. An interstitial is shown first when interstitialAd.isLoaded() returns true.
 */
public class SplashActivity extends AppCompatActivity {

    Animation secondAnimation;
    Animation thirdAnimation;
    Animation fourthAnimation;
    ImageView secondImage, thirdImage, fourthImage;
    RelativeLayout splashLayout;
    /**
     * Stays 0 until the fourth fade ends and is then set to 100; onAdClosed checks it, so closing
     * an ad before the sequence is done does not leave the splash.
     */
    int splashProgress;
    /**
     * Created and first loaded in onCreate and reloaded after every close; the null check before
     * show() guards the animation path.
     */
    InterstitialAd interstitialAd;
    private Animation firstAnimation;
    private ImageView firstImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splashscreen);

        // The ad is requested before the permission prompt, so it has the whole animation time to
        // load; isLoaded() later decides whether it is shown.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter_id));

        AdRequest adRequest1 = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest1);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {

                // Closing hands off only once the fade chain has finished; in either case a new ad
                // is requested below.
                if (splashProgress == 100) {

                    Intent intent = new Intent(SplashActivity.this, SelfiCamera.class);
                    // CLEAR_TOP removes anything stacked above an existing SelfiCamera in the
                    // task, and finish() drops the splash, so back from the camera does not return
                    // here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                // Another ad is requested after each close, so one can be ready if the sequence
                // reaches its end again while this screen is alive.
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                interstitialAd.loadAd(adRequest);
            }
        });


        this.splashLayout = findViewById(R.id.rlSplash);

        this.firstImage = findViewById(R.id.ivImg1);
        this.secondImage = findViewById(R.id.ivImg2);
        this.thirdImage = findViewById(R.id.ivImg3);
        this.fourthImage = findViewById(R.id.ivImg4);

        // Immersive sticky mode hides the status and navigation bars over the splash layout; a
        // swipe brings them back only briefly.
        this.splashLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        // Only onGranted is overridden, so this class reacts only when both permissions are held;
        // nothing here starts the fades or leaves the screen otherwise.
        Permissions.check(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, new PermissionHandler() {

            @Override
            public final void onGranted() {

                // The animations are loaded anew on each grant, so the listeners below attach to
                // fresh objects rather than stacking onto old ones.
                firstAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha_1);
                secondAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha_2);
                thirdAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha_3);
                fourthAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha_4);

                // Each image is made visible just before its own fade starts, so later images stay
                // hidden until the previous fade has ended.
                firstImage.setVisibility(View.VISIBLE);
                firstImage.startAnimation(firstAnimation);
                firstAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Starting the next fade from onAnimationEnd makes the four run one after
                        // another, whatever durations the alpha resources define.
                        secondImage.setVisibility(View.VISIBLE);
                        secondImage.startAnimation(secondAnimation);


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                secondAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        thirdImage.setVisibility(View.VISIBLE);
                        thirdImage.startAnimation(thirdAnimation);


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                thirdAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        fourthImage.setVisibility(View.VISIBLE);
                        fourthImage.startAnimation(fourthAnimation);


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


                fourthAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Set before the branch so that onAdClosed, which runs after the ad is
                        // dismissed, sees the finished state and performs the navigation.
                        splashProgress = 100;

                        // Without a loaded ad the camera opens straight away, so the user never
                        // waits for an ad to arrive.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Intent intent = new Intent(SplashActivity.this, SelfiCamera.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }

        });


    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // System.gc() only asks the runtime to collect; it frees nothing by itself.
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Same check and chain as in onCreate; because onResume also runs right after onCreate and
        // again on each return to the foreground, the fade sequence starts over from the first
        // image whenever permission is held at that moment.
        Permissions.check(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, new PermissionHandler() {

            @Override
            public final void onGranted() {

                firstAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha_1);
                secondAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha_2);
                thirdAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha_3);
                fourthAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha_4);

                firstImage.setVisibility(View.VISIBLE);
                // firstImage may still be visible from an earlier run; startAnimation restarts its
                // fade from the beginning.
                firstImage.startAnimation(firstAnimation);
                firstAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // As in the onCreate chain, the end of one fade is the only trigger for
                        // the next image to appear.
                        secondImage.setVisibility(View.VISIBLE);
                        secondImage.startAnimation(secondAnimation);


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                secondAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        thirdImage.setVisibility(View.VISIBLE);
                        thirdImage.startAnimation(thirdAnimation);


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                thirdAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        fourthImage.setVisibility(View.VISIBLE);
                        fourthImage.startAnimation(fourthAnimation);


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


                fourthAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Same hand-off as in the onCreate chain: mark the sequence finished
                        // first, then show the ad or open the camera.
                        splashProgress = 100;

                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Intent intent = new Intent(SplashActivity.this, SelfiCamera.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }

        });
    }

}
