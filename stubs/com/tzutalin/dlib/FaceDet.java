// Stand-in for the dlib face landmark detector (com.tzutalin.dlib.FaceDet), which has no served
// package. It does not read the model: it only needs the model file to exist. detect() finds no
// face when no pixel is skin-toned, else one face: the bounding box of the skin-toned pixels, with
// a fixed 43-point template (see VisionDetRet) scaled into it.
package com.tzutalin.dlib;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FaceDet {

    public FaceDet(String modelPath) {
        if (modelPath == null || !new File(modelPath).exists()) {
            throw new RuntimeException("Face landmark model not found: " + modelPath);
        }
    }

    /** Returns an empty list or one face, and leaves that face's points in FaceLandmark.mLandmarkPoints. */
    public List<VisionDetRet> detect(Bitmap bitmap) {
        List<VisionDetRet> faces = new ArrayList<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Every pixel up to 400px a side; larger images are sampled on a coarser grid.
        int step = Math.max(1, Math.max(width, height) / 400);
        int left = width, top = height, right = -1, bottom = -1;
        int[] row = new int[width];
        for (int y = 0; y < height; y += step) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += step) {
                if (isSkin(row[x])) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return faces;
        }
        VisionDetRet face = new VisionDetRet(left, top, right, bottom);
        FaceLandmark.mLandmarkPoints = new ArrayList<>(face.getFaceLandmarks());
        faces.add(face);
        return faces;
    }

    // A plain RGB skin rule: reddish, not too dark, red clearly above green and blue.
    private static boolean isSkin(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15;
    }
}
