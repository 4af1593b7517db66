/*
 * Receives the JPEG bytes from a camera capture, decodes them into the activity's capturedBitmap
 * and stops continuous rendering. If storage permission is held, it saves the bitmap and opens the
 * preview. Otherwise it requests permission with code 110, and the activity's permission result
 * handler does the save and preview once the user grants it.
 */
package com.evnonex.beautyselfiecamera.selficam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

final class PhotoTakenCallback implements Camera.PictureCallback {

        final SelfiCamera activity;


        PhotoTakenCallback(SelfiCamera activity) {
            this.activity = activity;
        }

        @Override
        public final void onPictureTaken(byte[] buffer, Camera camera) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution, and ARGB_8888 keeps four bytes per
            // pixel.
            opts.inSampleSize = 1;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            activity.capturedBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
            activity.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            if (activity.hasPermission(activity.permissions[1])) {
                activity.openPreview(activity.imageSaver.saveImage(activity.capturedBitmap));
            } else {
                androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 110);
            }
        }
    }
