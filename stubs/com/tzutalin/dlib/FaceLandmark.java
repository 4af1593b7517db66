// Stand-in for the landmark holder the callers read (com.tzutalin.dlib.FaceLandmark). The static
// list holds the points of the face last detected or asked for (FaceDet.detect,
// VisionDetRet.getFaceLandmark); it is a copy, so clearing it leaves the result intact.
package com.tzutalin.dlib;

import android.graphics.Point;

import java.util.ArrayList;

public class FaceLandmark {
    public static ArrayList<Point> mLandmarkPoints = new ArrayList<>();

    private final int pointSize;

    FaceLandmark(int pointSize) {
        this.pointSize = pointSize;
    }

    public int getLandmarkPointSize() {
        return pointSize;
    }
}
