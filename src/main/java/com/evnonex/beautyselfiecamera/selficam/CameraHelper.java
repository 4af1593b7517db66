package com.evnonex.beautyselfiecamera.selficam;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Access to the cameras through android.hardware.Camera. Ids run from 0 to
 * getNumberOfCameras() - 1.
 */
public class CameraHelper {

    final CameraImpl impl;

    public CameraHelper(Context context) {
        impl = new CameraImpl();
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Degrees to turn the camera image for the current display rotation, as GPUImage's
     * setUpCamera expects them. The front camera turns the other way; GPUImage does its mirroring.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraInfo info = new CameraInfo();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void getCameraInfo(int cameraId, CameraInfo info) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        info.facing = cameraInfo.facing;
        info.orientation = cameraInfo.orientation;
    }

    /**
     * facing is 1 for the front camera; orientation is the sensor's clockwise angle in degrees.
     */
    public static class CameraInfo {
        public int facing;
        public int orientation;
    }

    static class CameraImpl {

        /**
         * True when a camera with this id exists.
         */
        boolean hasCamera(int id) {
            return id < Camera.getNumberOfCameras();
        }

        Camera openCamera(int id) {
            return Camera.open(id);
        }
    }
}
