package com.evnonex.beautyselfiecamera.beautylib;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class Landmark {
    public PointF position;

    // Adds the start point and two intermediate points, shifted vertically, towards the end point.
    private static List<Landmark> interpolate(Landmark start, Landmark end, boolean shiftDown) {
        // Returns three points: the start and the points one and two thirds of the way to the end,
        // never the end itself, which the next segment supplies. Example: start (0,0), end
        // (30,60), shiftDown false: dx=-30, dy=-60, thirds (10,20) and (20,40) move up 12 to (10,8)
        // and (20,28).
        ArrayList arrayList = new ArrayList();
        float dx = start.position.x - end.position.x;
        float dy = start.position.y - end.position.y;
        arrayList.add(start);
        for (int i = 0; i < 2; i++) {
            PointF pointF = new PointF();
            pointF.x = start.position.x - (dx / 3.0f) * (i + 1);
            pointF.y = start.position.y - ((dy / 3.0f) * (i + 1));
            // With shiftDown set every shift is downward. Without it the direction follows the sign
            // of dx, and a dx of 0 leaves the points unshifted.
            if (dx < 0.0f && !shiftDown) {
                pointF.y = pointF.y - Math.abs(dy) / 100.0f * 20.0f;
            } else if (dx > 0.0f || shiftDown) {
                pointF.y = pointF.y + Math.abs(dy) / 100.0f * 20.0f;
            }
            arrayList.add(new Landmark(pointF, 43));
        }
        return arrayList;
    }

    public static List<Landmark> smoothOutline(List<Landmark> arrayList) {
        // Null or empty input returns null; otherwise at least five points are needed for
        // subList(3, 5).
        if (arrayList == null || arrayList.size() == 0) {
            return null;
        }
        List<Landmark> arrayList2 = new ArrayList<>();
        float f = arrayList.get(0).position.x - arrayList.get(arrayList.size() / 2).position.x;
        float f2 = arrayList.get(0).position.y - arrayList.get(arrayList.size() / 2).position.y;
        // landmark lies 20% beyond the middle point, on the side away from the first point.
        PointF pointF = new PointF(arrayList.get(arrayList.size() / 2).position.x + ((float) (((double) (-f)) * 0.2d)), arrayList.get(arrayList.size() / 2).position.y + ((float) (((double) (-f2)) * 0.2d)));
        Landmark landmark = new Landmark(pointF, 37);
        pointF = new PointF(arrayList.get(0).position.x + ((float) (((double) f) * 0.2d)), arrayList.get(0).position.y + ((float) (((double) (-f2)) * 1.2d)));
        Landmark landmark2 = new Landmark(pointF, 37);
        arrayList2.add(arrayList.get(0));
        arrayList2.add(landmark2);
        // Walks from the last point down to just past the middle, pushing each point away from its
        // mirror at size - index: x by 1.5 times the gap, y by 2 times. With 6 points, indexes 5
        // and 4 pair with 1 and 2.
        for (int size = arrayList.size() - 1; size > arrayList.size() / 2; size--) {
            pointF = new PointF(arrayList.get(size).position.x + ((float) (1.5d * ((double) (arrayList.get(size).position.x - arrayList.get(arrayList.size() - size).position.x)))), arrayList.get(size).position.y + ((arrayList.get(size).position.y - arrayList.get(arrayList.size() - size).position.y) * 2.0f));
            arrayList2.add(new Landmark(pointF, 43));
        }
        arrayList2.add(landmark);
        arrayList2.addAll(arrayList.subList(3, 5));
        // For 6 input points this list holds 7 points, so the closed path has 21.
        return smoothPath(arrayList2, true);
    }

    public static List<Landmark> smoothPath(List<Landmark> arrayList, boolean shiftDown) {
        List<Landmark> arrayList2 = new ArrayList();
        // Output is three points per input point, including a closing segment from last back to
        // first. An empty list throws at get(-1).
        for (int i = 0; i < arrayList.size() - 1; i++) {
            arrayList2.addAll(interpolate(arrayList.get(i), arrayList.get(i + 1), shiftDown));
        }
        arrayList2.addAll(interpolate(arrayList.get(arrayList.size() - 1), arrayList.get(0), shiftDown));
        return arrayList2;
    }

    public Landmark(PointF pointF, int type) {
        this.position = pointF;
        this.kind = type;
    }
    private final int kind;
}
