/*
 * Displays one saved image, whose path arrives in the "path" intent extra and is loaded with
 * Glide, and offers back, delete and share actions. Delete asks for confirmation, removes the
 * file, opens MyCreationActivity so the grid rescans the folder, and finishes. Share sends this
 * single image with ACTION_SEND, using a file or FileProvider URI depending on the API level.
 */
package com.evnonex.beautyeditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.qcamera.photolab.R;

import java.io.File;

public class SaveActivity extends AppCompatActivity {
    String imagePath;
    ImageView imageView;

    /**
     * Dispatches on the clicked view's id, and ids other than back, delete and share are ignored.
     */
    public void clickPerformance(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivDelete:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.delete_photo);
                alert.setMessage(R.string.are_you_sure_want_to_delete_photo_);
                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        File file = new File(imagePath);
                        // MyCreationActivity opens whatever delete returns, and its rescan shows
                        // only the files still on disk.
                        file.delete();
                        dialog.dismiss();
                        Intent intent = new Intent(SaveActivity.this, MyCreationActivity.class);
                        startActivity(intent);
                        finish();
                    }

                });

                alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

                alert.create().show();
                break;
            case R.id.ivShare:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                File shareFile = new File(imagePath);
                Uri uri = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? Uri.fromFile(shareFile)
                        : FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", shareFile);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Try it" +
                        " NOW! https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.save_activity);
        imageView = findViewById(R.id.ivImageView);
        // If the extra is absent, imagePath is null, and delete and share would build their File
        // from that null path.
        imagePath = getIntent().getStringExtra("path");
        Glide.with(this).load(imagePath).into(imageView);
    }
}
