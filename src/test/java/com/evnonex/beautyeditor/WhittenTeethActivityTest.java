/*
 * Robolectric tests of the teeth-whitening screen, reached by tapping Whitening in the editor.
 * open builds the editor once and keeps the intent it starts for result. Each call then builds a
 * fresh whitening screen from that intent, paints the screen's preview bitmap white and remembers
 * the upper layer view. stroke and touch drive that upper view with motion events. shown reads
 * pixels of both layers drawn through their parent, so assertions check what the user would see.
 * The cases cover apply, erase, zoom, done, back, and the failure path without OpenGL ES 2.
 */
package com.evnonex.beautyeditor;

import static com.evnonex.beautyeditor.ShapesActivityTest.drawn;
import static com.evnonex.beautyeditor.ShapesActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evnonex.beautyselfiecamera.beautylib.AppConstants;
import com.qcamera.photolab.R;
import com.qcamera.photolab.host.Device;
import com.qcamera.photolab.host.Pictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Issue 15: teeth whitening, opened from the editor's Whitening. The picture (320x240, one colour)
 * shows at scale 1 in the 320x345 layers, from view y 52.5 down; strokes run along view y 120.
 */
@RunWith(RobolectricTestRunner.class)
public class WhittenTeethActivityTest {
    /**
     * The picture's only colour, so any pixel still showing it comes from the original rather than
     * the whitened preview.
     */
    private static final int TOOTH = Color.rgb(220, 200, 80);
    /**
     * The editor's intent for the whitening screen. It is cached within one test, so every screen
     * in that test starts from the same saved picture and extras.
     */
    private Intent started;
    /**
     * The upper layer, whittenimg1, which holds the original and receives every touch. open sets
     * it.
     */
    private ImageView top;

    @Before
    public void setUp() {
        Device.setUp(1);
    }

    private WhittenTeethActivity open() throws Exception {
        if (started == null) {
            // Saves the plain picture as in.png on external storage and passes its path as
            // imagePath.
            File file = Pictures.save(Pictures.plain(320, 240, TOOTH), new File(Environment.getExternalStorageDirectory(), "in.png"));
            FaceTuneEditor editor = Robolectric.buildActivity(FaceTuneEditor.class,
                    new Intent().putExtra("imagePath", file.getPath())).setup().get();
            // Tapping layoutWhitten must start the whitening screen for result; the intent is
            // checked and kept for reuse.
            editor.findViewById(R.id.layoutWhitten).performClick();
            started = shadowOf(editor).getNextStartedActivityForResult().intent;
            assertEquals(WhittenTeethActivity.class.getName(), started.getComponent().getClassName());
        }
        WhittenTeethActivity whitten = Robolectric.buildActivity(WhittenTeethActivity.class, started).setup().get();
        // Runs queued main-thread work so the layers are loaded before previewBitmap is read by
        // reflection.
        shadowOf(Looper.getMainLooper()).idle();
        // the host's renderer would have whitened the preview
        ((Bitmap) ReflectionHelpers.getField(whitten, "previewBitmap")).eraseColor(Color.WHITE);
        top = whitten.findViewById(R.id.whittenimg1);
        return whitten;
    }

    private void stroke(int fromX, int toX) {
        // Down at fromX, a move every 20 px while not past toX, and up at toX, all at view y 120.
        // For example, 40 to 280 gives moves at 60, 80, ..., 280.
        touch(top, MotionEvent.ACTION_DOWN, fromX, 120);
        for (int x = fromX + 20; x <= toX; x += 20) {
            touch(top, MotionEvent.ACTION_MOVE, x, 120);
        }
        touch(top, MotionEvent.ACTION_UP, toX, 120);
    }

    /** The two layers as the screen shows them. */
    private int shown(int x, int y) {
        // drawn, shared with ShapesActivityTest, renders the parent, so both layers are composited
        // as on screen. Here x and y are view coordinates, while bitmap(...).getPixel uses image
        // coordinates.
        return drawn((View) top.getParent()).getPixel(x, y);
    }

    private static Bitmap bitmap(ImageView view) {
        // The cast assumes each layer holds a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void openShowsTheOriginalOverTheWhitenedPreview() throws Exception {
        WhittenTeethActivity whitten = open();
        // The lower layer is the white preview and the upper layer the original. At view y 170,
        // inside the picture, the opaque original covers the white.
        assertEquals(Color.WHITE, bitmap((ImageView) whitten.findViewById(R.id.whittenimg)).getPixel(160, 120));
        assertEquals(TOOTH, bitmap(top).getPixel(160, 120));
        assertEquals(TOOTH, shown(160, 170));
    }

    @Test
    public void applyStrokeUncoversTheWhitenedPreviewUnderItOnly() throws Exception {
        WhittenTeethActivity whitten = open();
        // In apply mode a stroke clears the original under the finger, so the preview beneath
        // shows.
        whitten.findViewById(R.id.whitten_button_apply_whitten).performClick();
        stroke(40, 280);
        // view y 120 is image y 67.5
        assertEquals(0, Color.alpha(bitmap(top).getPixel(160, 67)));
        assertEquals(Color.WHITE, shown(160, 120));
        // View y 220 is off the stroke, so the original still covers there.
        assertEquals(TOOTH, shown(160, 220));
    }

    @Test
    public void eraseStrokeShowsTheOriginalAgain() throws Exception {
        WhittenTeethActivity whitten = open();
        whitten.findViewById(R.id.whitten_button_apply_whitten).performClick();
        stroke(20, 300);
        // Erase mode paints the original back over x 20 to 100, while x 250 stays whitened from
        // the first stroke.
        whitten.findViewById(R.id.whitten_button_erasor_img).performClick();
        stroke(20, 100);
        assertEquals(TOOTH, shown(50, 120));
        assertEquals(Color.WHITE, shown(250, 120));
    }

    @Test
    public void zoomMovesBothLayersUntilApplyThenStrokesFollowTheFinger() throws Exception {
        WhittenTeethActivity whitten = open();
        ImageView under = whitten.findViewById(R.id.whittenimg);
        // In zoom mode two-finger gestures scale both layers instead of drawing.
        whitten.findViewById(R.id.whitten_button_zoom_img).performClick();
        touch(top, MotionEvent.ACTION_DOWN, 110, 100);
        // The second finger goes down as pointer index 1. The two fingers start 100 px apart at
        // view y 100.
        touch(top, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 100, 210, 100);
        for (int i = 1; i < 6; i++) {
            // The fingers move apart by 20 px per step. After five steps they are 200 px apart,
            // twice the starting distance.
            touch(top, MotionEvent.ACTION_MOVE, 110 - 10 * i, 100, 210 + 10 * i, 100);
        }
        touch(top, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 260, 100);
        touch(top, MotionEvent.ACTION_UP, 60, 100);
        // Copied, so the saved values stay fixed whatever later happens to the view's matrix.
        Matrix zoomed = new Matrix(top.getImageMatrix());
        float[] values = new float[9];
        zoomed.getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > 1.05f);
        // Matrix.equals compares values, so the lower layer carries the same zoom.
        assertEquals(zoomed, under.getImageMatrix());
        // Zooming alone changes no pixels.
        assertEquals(TOOTH, shown(160, 120));

        whitten.findViewById(R.id.whitten_button_apply_whitten).performClick();
        stroke(40, 280);
        // After apply, strokes leave the zoom as it was. The whitening still lands at view y 120
        // under the finger, so touches are mapped through the zoomed matrix.
        assertEquals(zoomed, top.getImageMatrix());
        assertEquals(Color.WHITE, shown(160, 120));
        assertEquals(TOOTH, shown(160, 220));
    }

    @Test
    public void doneReturnsTheMergedResultOrTheOriginalAndBackCancels() throws Exception {
        WhittenTeethActivity whitten = open();
        whitten.findViewById(R.id.whitten_button_apply_whitten).performClick();
        stroke(40, 280);
        // Done after a stroke merges the layers, finishes, and returns result code 500 with the
        // saved file's Uri.
        whitten.findViewById(R.id.ivWhitteDone).performClick();
        assertTrue(whitten.isFinishing());
        assertEquals(500, shadowOf(whitten).getResultCode());
        File saved = new File(shadowOf(whitten).getResultIntent().getData().getPath());
        assertEquals(new File(AppConstants.SAVE_DIRECTORY, "temp.png"), saved);
        Bitmap merged = BitmapFactory.decodeFile(saved.getPath());
        // Image y 67 lies on the stroke and is white. Image y 167 does not, and keeps the original
        // colour.
        assertEquals(Color.WHITE, merged.getPixel(160, 67));
        assertEquals(TOOTH, merged.getPixel(160, 167));

        // A fresh screen from the same intent, with no stroke. Done then returns code 0 and the
        // original imagePath.
        whitten = open();
        whitten.findViewById(R.id.ivWhitteDone).performClick();
        assertEquals(0, shadowOf(whitten).getResultCode());
        assertEquals(started.getStringExtra("imagePath"), shadowOf(whitten).getResultIntent().getData().getPath());

        whitten = open();
        whitten.onBackPressed();
        assertTrue(whitten.isFinishing());
        assertEquals(0, shadowOf(whitten).getResultCode());
    }

    @Test
    public void aFailedWhiteningClosesTheScreen() throws Exception {
        // This first open fills started. The second screen is built from that intent after the
        // configuration info has been replaced.
        open();
        // without OpenGL ES 2 the whitening filter cannot run
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(new ConfigurationInfo());
        // setup alone is enough for the toast and the finish; no tap is needed.
        WhittenTeethActivity whitten = Robolectric.buildActivity(WhittenTeethActivity.class, started).setup().get();
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
        assertTrue(whitten.isFinishing());
    }
}
