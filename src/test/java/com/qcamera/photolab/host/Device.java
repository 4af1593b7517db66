/*
 * Prepares the Robolectric host for an app run. It registers the given number of cameras, reports
 * OpenGL ES 2 support, and clears any scene left for CameraDevice.
 */
package com.qcamera.photolab.host;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

/** The device the app runs on: a back and a front camera, and OpenGL ES 2 for GPUImage. */
public final class Device {
    private Device() {
    }

    public static void setUp(int cameras) {
        for (int id = 0; id < cameras; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Id 0 is the back camera at 90 degrees; every later id is a front camera at 270, and
            // a count of 0 adds none.
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0.
        gl.reqGlEsVersion = 0x20000;
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
        // Clears a scene an earlier test may have set, so takePicture falls back to Robolectric's
        // empty JPEG.
        CameraDevice.scene = null;
    }
}
