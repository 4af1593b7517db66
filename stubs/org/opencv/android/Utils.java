// Stand-in for OpenCV's Android bitmap bridge (org.opencv.android.Utils), whose Android natives
// can't load on this host: copies pixels between an ARGB_8888 Bitmap and an RGBA Mat in Java.
// matToBitmap also takes 8UC1 (gray) and 8UC3 (RGB) Mats; no alpha premultiplying is done.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    /** Makes mat rows=height, cols=width, CV_8UC4 and fills it with the bitmap's R, G, B, A bytes. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            bytes[i * 4] = (byte) (color >> 16);
            bytes[i * 4 + 1] = (byte) (color >> 8);
            bytes[i * 4 + 2] = (byte) color;
            bytes[i * 4 + 3] = (byte) (color >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, bytes);
    }

    /** The bitmap must have the mat's size. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        Mat rgba = mat;
        if (mat.type() == CvType.CV_8UC1) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.type() == CvType.CV_8UC3) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else if (mat.type() != CvType.CV_8UC4) {
            throw new IllegalArgumentException("Mat type must be 8UC1, 8UC3 or 8UC4: " + CvType.typeToString(mat.type()));
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (rgba.cols() != width || rgba.rows() != height) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        byte[] bytes = new byte[width * height * 4];
        rgba.get(0, 0, bytes);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (bytes[i * 4 + 3] & 0xff) << 24 | (bytes[i * 4] & 0xff) << 16
                    | (bytes[i * 4 + 1] & 0xff) << 8 | (bytes[i * 4 + 2] & 0xff);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (rgba != mat) {
            rgba.release();
        }
    }
}
