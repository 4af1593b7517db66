// Stand-in for the picker library's image task base (com.kbeanie.multipicker.imageprocessing), not
// served: the helpers ImageProcessingTask calls. Scaled copies are written to the app's cache
// folder as "<prefix><original name>", JPEG unless the original name ends in .png; of the
// original's EXIF data a JPEG copy keeps only the orientation.
package com.kbeanie.multipicker.imageprocessing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.kbeanie.multipicker.api.entities.PickedFile;
import com.kbeanie.multipicker.api.entities.PickedImage;
import com.kbeanie.multipicker.api.exceptions.ImageProcessingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class BaseImageTask implements Runnable {
    private final Context context;
    protected List<? extends PickedFile> pickedFiles;

    /** context must be an Activity (results are posted to its UI thread). quality is given again to each call below. */
    public BaseImageTask(Context context, List<PickedImage> pickedFiles, int quality) {
        this.context = context;
        this.pickedFiles = pickedFiles;
    }

    @Override
    public void run() {
    }

    protected Activity getContext() {
        return (Activity) context;
    }

    /** Points image.originalPath at a copy scaled to fit maxWidth x maxHeight; a smaller image is left as it is. */
    protected PickedImage resizeImage(int maxWidth, int maxHeight, int quality, PickedImage image)
            throws ImageProcessingException {
        image.originalPath = scaleDown(image.originalPath, maxWidth, maxHeight, quality, "resized_");
        return image;
    }

    /** kind 1 fits the image into 100px, kind 2 into 300px; returns path itself when it is already that small. */
    protected String createThumbnail(String path, int kind, int quality) throws ImageProcessingException {
        int side = kind == 1 ? 100 : 300;
        return scaleDown(path, side, side, quality, kind == 1 ? "thumb_small_" : "thumb_large_");
    }

    protected String readWidth(String path) {
        return String.valueOf(readBounds(path).outWidth);
    }

    protected String readHeight(String path) {
        return String.valueOf(readBounds(path).outHeight);
    }

    /** Clockwise rotation from the EXIF orientation tag: 0, 90, 180 or 270. */
    protected int readOrientation(String path) throws IOException {
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private String scaleDown(String path, int maxWidth, int maxHeight, int quality, String prefix)
            throws ImageProcessingException {
        BitmapFactory.Options bounds = readBounds(path);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new ImageProcessingException("Cannot decode image: " + path);
        }
        float scale = Math.min((float) maxWidth / bounds.outWidth, (float) maxHeight / bounds.outHeight);
        if (scale >= 1.0f) {
            return path;
        }
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));
        // Decode at the largest power-of-two reduction that stays at least the target size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= width
                && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            throw new ImageProcessingException("Cannot decode image: " + path);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        File out = new File(context.getCacheDir(), prefix + new File(path).getName());
        boolean png = path.toLowerCase(Locale.ROOT).endsWith(".png");
        try {
            try (FileOutputStream stream = new FileOutputStream(out)) {
                scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, stream);
            }
            if (!png) {
                ExifInterface exif = new ExifInterface(out.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION));
                exif.saveAttributes();
            }
        } catch (IOException e) {
            throw new ImageProcessingException(e);
        }
        return out.getAbsolutePath();
    }
}
