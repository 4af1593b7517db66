package com.evnonex.beautyselfiecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.qcamera.photolab.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures as JPEG files in the app folder, <external storage>/<app_folder>, the folder My
 * Creation lists.
 */
public final class ImageSaver {
    private final File folder;

    public ImageSaver(Context context) {
        this.folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder));
    }

    /**
     * Writes bitmap on the calling thread, named by the current time, and returns the file's path.
     * A failed write is only printed.
     */
    public String saveImage(Bitmap bitmap) {
        this.folder.mkdirs();
        File file = new File(this.folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
