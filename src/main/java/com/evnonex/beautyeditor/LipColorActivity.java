/*
 * Loads the image named in the intent into a MakeupView, with landmarks built from
 * FaceTuneEditor's static detection, then repaints the chosen regions each time a swatch in the
 * colour strip is tapped. Subclasses change only which outlines are filled and which result code
 * Done returns, as EyeColorActivity does for both eyes with 100. Done writes the view's image
 * through saveImage and hands its file URI back to the caller.
 */
package com.evnonex.beautyeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnonex.beautyselfiecamera.beautylib.ColorPalette;
import com.evnonex.beautyselfiecamera.beautylib.FilterColorAdapter;
import com.evnonex.beautyselfiecamera.beautylib.Landmark;
import com.evnonex.beautyselfiecamera.beautylib.LandmarkSet;
import com.evnonex.beautyselfiecamera.beautylib.MakeupView;
import com.evnonex.beautyselfiecamera.beautylib.RecyclerTouchListener;
import com.qcamera.photolab.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Colours one face region of "imagePath": the lips, or the cheeks or face for the BLUSH and
 * FOUNDATION targets. The face comes from FaceTuneEditor's detection. Done returns the saved
 * image with result code 200; Back returns 0.
 */
public class LipColorActivity extends AppCompatActivity {

    MakeupView makeupView;
    FaceTuneEditor.ColorTarget colorTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lip_color);
        // The ColorTarget travels under the "isBlushChecked" key; when the extra is absent the
        // field is null and getRegions falls through to the lips.
        colorTarget = (FaceTuneEditor.ColorTarget) getIntent().getSerializableExtra("isBlushChecked");

        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        makeupView = new MakeupView(this, bitmap);
        // The landmarks must be in place before any colour tap, since paintRegions reads them from
        // the view.
        makeupView.landmarkSet = new LandmarkSet(FaceTuneEditor.faces, FaceTuneEditor.faceBounds);
        ((FrameLayout) findViewById(R.id.makeupContainer)).addView(makeupView);

        RecyclerView colorStrip = findViewById(R.id.colorRecyclerView);
        colorStrip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorStrip.setAdapter(new FilterColorAdapter(ColorPalette.colors));
        colorStrip.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // position indexes the same ColorPalette.colors array the adapter shows, so the
                // tapped swatch and the paint colour always match.
                paintRegions(ColorPalette.colors[position]);
            }
        }));

        findViewById(R.id.btnColorDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(makeupView.saveImage());
                // As in the other tools, a failed save keeps the screen open.
                if (file.exists()) {
                    setResult(getResultCode(), new Intent().setData(Uri.fromFile(file)));
                    finish();
                }
            }
        });
    }

    /**
     * Outlines to fill, in image pixels.
     */
    List<List<Landmark>> getRegions(LandmarkSet landmarkSet) {
        List<List<Landmark>> regions = new ArrayList<>();
        // BLUSH fills two regions, one per cheek; any target other than BLUSH or FOUNDATION, null
        // included, fills the lips.
        if (colorTarget == FaceTuneEditor.ColorTarget.BLUSH) {
            regions.add(Landmark.smoothOutline(landmarkSet.getLeftCheek()));
            regions.add(Landmark.smoothOutline(landmarkSet.getRightCheek()));
        } else if (colorTarget == FaceTuneEditor.ColorTarget.FOUNDATION) {
            // The face contour, points 0 to 10.
            regions.add(Landmark.smoothPath(landmarkSet.points.subList(0, 11), true));
        } else {
            regions.add(Landmark.smoothPath(landmarkSet.getLips(), true));
        }
        return regions;
    }

    int getResultCode() {
        return 200;
    }

    /**
     * Paints over a fresh copy of the image, so a new colour replaces the previous one.
     */
    final void paintRegions(int color) {
        makeupView.beautyCanvas.drawBitmap(makeupView.sourceImage, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // setColor also takes alpha from the colour's top byte, so setAlpha must come after it;
        // 128 of 255 paints at about half opacity, e.g. 0xFFF44336 is drawn as 0x80F44336 over the
        // picture.
        paint.setAlpha(128);
        for (List<Landmark> region : getRegions(makeupView.landmarkSet)) {
            Path path = new Path();
            // Each region is drawn as a closed polygon through its points in order, so a region
            // needs at least one point or get(0) throws.
            path.moveTo(region.get(0).position.x, region.get(0).position.y);
            for (int i = 1; i < region.size(); i++) {
                path.lineTo(region.get(i).position.x, region.get(i).position.y);
            }
            path.close();
            makeupView.beautyCanvas.drawPath(path, paint);
        }
        makeupView.applyBeautyLayer();
        makeupView.invalidate();
    }
}
