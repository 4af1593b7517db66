package com.evnonex.beautyselfiecamera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads pictures scaled to a width and saves bitmaps as PNG files.
 */
public final class BitmapSaver {

    /**
     * Decodes the file at path as ARGB_8888, scaled to exactly width pixels wide with its aspect
     * ratio kept. Returns null when the file cannot be decoded.
     */
    public Bitmap decodeScaledBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Large pictures are subsampled by powers of two while they stay at least width wide.
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int height = Math.round((float) decoded.getHeight() * width / decoded.getWidth());
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }

    /**
     * Creates dir if needed, writes bitmap into it as a PNG named by the current time and returns
     * the file's path. A failed write is only printed.
     */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        new File(dir).mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
