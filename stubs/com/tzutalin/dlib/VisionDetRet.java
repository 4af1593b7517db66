// Stand-in for dlib's detection result (com.tzutalin.dlib.VisionDetRet): a face box in bitmap
// pixels and 43 landmark points from a fixed template scaled into the box, in the order
// LandmarkSet reads them. No real landmark detection is done.
package com.tzutalin.dlib;

import android.graphics.Point;

import java.util.ArrayList;

public class VisionDetRet {
    // x, y pairs as fractions of the box width and height. Image left is the face's left.
    private static final float[] TEMPLATE = {
            // 0-10 contour: 0-2 left temple, ear lobe, jaw; 3-5 right jaw, ear lobe, temple;
            // 6-10 back across the cheeks under the eyes, left to right.
            0.02f, 0.40f, 0.04f, 0.58f, 0.28f, 0.94f, 0.72f, 0.94f, 0.96f, 0.58f, 0.98f, 0.40f,
            0.18f, 0.48f, 0.34f, 0.52f, 0.50f, 0.54f, 0.66f, 0.52f, 0.82f, 0.48f,
            // 11-16 left eye: outer corner, upper lid, inner corner, lower lid.
            0.20f, 0.40f, 0.25f, 0.37f, 0.32f, 0.37f, 0.38f, 0.40f, 0.32f, 0.43f, 0.25f, 0.43f,
            // 17-22 right eye: inner corner, upper lid, outer corner, lower lid.
            0.62f, 0.40f, 0.68f, 0.37f, 0.75f, 0.37f, 0.80f, 0.40f, 0.75f, 0.43f, 0.68f, 0.43f,
            // 23-34 outer lips: left corner, upper lip, right corner (29), lower lip.
            0.36f, 0.75f, 0.41f, 0.72f, 0.46f, 0.70f, 0.50f, 0.71f, 0.54f, 0.70f, 0.59f, 0.72f,
            0.64f, 0.75f, 0.59f, 0.79f, 0.54f, 0.81f, 0.50f, 0.82f, 0.46f, 0.81f, 0.41f, 0.79f,
            // 35-42 nose outline: top of the bridge, down the right side, tip, up the left side.
            0.50f, 0.42f, 0.53f, 0.50f, 0.56f, 0.59f, 0.53f, 0.63f, 0.50f, 0.64f, 0.47f, 0.63f,
            0.44f, 0.59f, 0.47f, 0.50f,
    };

    private final int left, top, right, bottom;
    private final ArrayList<Point> landmarks = new ArrayList<>();

    VisionDetRet(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        for (int i = 0; i < TEMPLATE.length; i += 2) {
            landmarks.add(new Point(left + Math.round(TEMPLATE[i] * (right - left)),
                    top + Math.round(TEMPLATE[i + 1] * (bottom - top))));
        }
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public ArrayList<Point> getFaceLandmarks() {
        return landmarks;
    }

    /** Also puts a copy of this face's points in FaceLandmark.mLandmarkPoints. */
    public FaceLandmark getFaceLandmark() {
        FaceLandmark.mLandmarkPoints = new ArrayList<>(landmarks);
        return new FaceLandmark(landmarks.size());
    }
}
