/*
 * Holds a face's landmark list and bounding rectangle and hands out fixed index ranges of the list
 * as face regions. Eyes, lips and nose are subList views backed by points, so writes go through to
 * the list, while each cheek is a newly built six-point list. The indices need at least 43 points,
 * since the nose range ends at index 42.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public final class LandmarkSet {
    public Rect bounds = new Rect();
    public List<Landmark> points;

    /**
     * faceBounds holds left, top, right, bottom in order and needs at least four entries. The list
     * is kept as given.
     */
    public LandmarkSet(List<Landmark> landmarks, int[] faceBounds) {
        this.bounds.left = faceBounds[0];
        this.bounds.top = faceBounds[1];
        this.bounds.right = faceBounds[2];
        this.bounds.bottom = faceBounds[3];
        this.points = landmarks;
    }

    /**
     * Uses points 2, 1, 0, 16, 8 and 23; point 23 is also the first point of getLips.
     */
    public final List<Landmark> getLeftCheek() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.points.get(2));
        arrayList.add(this.points.get(1));
        arrayList.add(this.points.get(0));
        arrayList.add(this.points.get(16));
        arrayList.add(this.points.get(8));
        arrayList.add(this.points.get(23));
        return arrayList;
    }

    public final List<Landmark> getLeftEye() {
        return this.points.subList(11, 17);
    }

    public final List<Landmark> getLips() {
        return this.points.subList(23, 35);
    }

    public final List<Landmark> getNoseOutline() {
        return this.points.subList(35, 43);
    }

    /**
     * Mirrors getLeftCheek with points 3, 4, 5, 21, 10 and 29, the seventh lip point.
     */
    public final List<Landmark> getRightCheek() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.points.get(3));
        arrayList.add(this.points.get(4));
        arrayList.add(this.points.get(5));
        arrayList.add(this.points.get(21));
        arrayList.add(this.points.get(10));
        arrayList.add(this.points.get(29));
        return arrayList;
    }

    public final List<Landmark> getRightEye() {
        return this.points.subList(17, 23);
    }
}
