package com.evnonex.beautyeditor;

import com.evnonex.beautyselfiecamera.beautylib.Landmark;
import com.evnonex.beautyselfiecamera.beautylib.LandmarkSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The lip colour screen for the eyes: colours both eyes and returns result code 100.
 */
public class EyeColorActivity extends LipColorActivity {

    @Override
    List<List<Landmark>> getRegions(LandmarkSet landmarkSet) {
        List<List<Landmark>> regions = new ArrayList<>();
        regions.add(Landmark.smoothPath(landmarkSet.getLeftEye(), true));
        regions.add(Landmark.smoothPath(landmarkSet.getRightEye(), true));
        return regions;
    }

    @Override
    int getResultCode() {
        return 100;
    }
}
