package com.qcamera.photolab.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Images the tests make: a plain one, and one with a skin-toned face area the face finder sees. */
public final class Pictures {
    public static final int SKIN = Color.rgb(224, 172, 140);

    private Pictures() {
    }

    public static Bitmap plain(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A blue picture with a skin-toned oval from a quarter to three quarters of each side. */
    public static Bitmap face(int width, int height) {
        Bitmap bitmap = plain(width, height, Color.rgb(30, 60, 160));
        Paint paint = new Paint();
        paint.setColor(SKIN);
        new Canvas(bitmap).drawOval(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        return bitmap;
    }

    /** Writes the bitmap as PNG, or JPEG when the name ends in .jpg, and returns the file. */
    public static File save(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
                    100, out);
        }
        return file;
    }
}
