/*
 * Shows a saved image and shares it through the system send action. onCreate reads the file path
 * from the "imageSaveLocation" extra, shows the decoded picture in the zoomable view and routes
 * all four share buttons to onClick. onClick builds one ACTION_SEND intent carrying the file URI
 * and a promotional text. Three buttons pin that intent to a single app package and show a toast
 * when it cannot be started; the fourth lets the user pick an app from a chooser. Back goes to
 * MyCreationActivity instead of the previous screen.
 */
package com.evnonex.beautyeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.qcamera.photolab.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

public class ShareImageActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Decoded only for display; sharing always goes through savedImagePath, so the file is sent,
     * not this bitmap.
     */
    Bitmap savedBitmap;
    /**
     * Filled from the launching intent in onCreate; onClick builds a File from it, so it must be
     * set before any share button is pressed.
     */
    String savedImagePath;
    private ImageButton facebookButton, instaButton, whatsappButton, moreButton;
    private ImageViewTouch imageView;

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, MyCreationActivity.class);

        // Clearing the top and the task leaves MyCreationActivity as the only activity, so
        // pressing back there does not return to this screen. CLEAR_TASK works only with
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        File file = new File(savedImagePath);

        Uri uri = null;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", file);
        }

        // The text names the app and appends a store listing address built from the running
        // package name, so the same code works under any application id.
        String shareBody = getString(R.string.app_name) + " Try it NOW! " + "https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName();

        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        switch (v.getId()) {
            case R.id.btnWhatsapp:
                // startActivity throws ActivityNotFoundException when no activity in the pinned
                // package accepts the intent; the catch turns that into a toast instead of a
                // crash.
                try {
                    intent.setPackage("com.whatsapp");
                    this.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.whatsapp_doesnt_installed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnFacebook:
                try {
                    intent.setPackage("com.facebook.katana");
                    this.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.facebook_doesnt_installed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnInsta:
                try {
                    intent.setPackage("com.instagram.android");
                    this.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.instagram_doesnt_installed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnMore:
                this.startActivity(Intent.createChooser(intent, "Share Image using"));
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why the title and
        // fullscreen setup precede the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_share_image);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdView adView = this.findViewById(R.id.adView);
        adView.loadAd(adRequest);

        this.imageView = this.findViewById(R.id.imgFinalImg);
        this.whatsappButton = this.findViewById(R.id.btnWhatsapp);
        this.facebookButton = this.findViewById(R.id.btnFacebook);
        this.instaButton = this.findViewById(R.id.btnInsta);
        this.moreButton = this.findViewById(R.id.btnMore);


        Intent intent = this.getIntent();
        this.savedImagePath = intent.getStringExtra("imageSaveLocation");
        // decodeFile returns null for a missing or unreadable path, and the view is then given
        // null and shows nothing.
        this.savedBitmap = BitmapFactory.decodeFile(savedImagePath);

        this.imageView.setImageBitmap(this.savedBitmap);
        this.whatsappButton.setOnClickListener(this);
        this.facebookButton.setOnClickListener(this);
        this.instaButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
    }

}
