/*
 * Tests the colour tools that the editor opens, lips, blush, foundation and eyes, by launching
 * them from a face picture as the editor does and tapping swatches in the colour strip. at() maps
 * fractions of the detected face box to pixels, so the expected regions hold wherever detection
 * places the face. assertPainted checks for a roughly half-and-half blend of the swatch colour
 * over the source, and assertUnpainted checks for exact equality. The last test follows done and
 * back through to the editor's shown image and the save folder.
 */
package com.evnonex.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evnonex.beautyselfiecamera.beautylib.AppConstants;
import com.evnonex.beautyselfiecamera.beautylib.ColorPalette;
import com.evnonex.beautyselfiecamera.beautylib.FilterColorAdapter;
import com.qcamera.photolab.R;
import com.qcamera.photolab.host.Device;
import com.qcamera.photolab.host.Pictures;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LipColorActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by open(); start() reuses it so later tools open on the same editor.
     */
    FaceTuneEditor editor;
    /**
     * The last intent the editor started, kept so receiveResult can answer it.
     */
    Intent started;

    @Before
    public void setUp() {
        Device.setUp(1);
    }

    /** Opens the tool from the editor on a face picture, as the editor starts it. */
    LipColorActivity open(int tool) throws Exception {
        editor = FaceTuneEditorTest.open(FaceTuneEditorTest.picture(tmp, Pictures.face(320, 400)));
        return start(tool);
    }

    LipColorActivity start(int tool) throws Exception {
        started = FaceTuneEditorTest.tap(editor, tool);
        LipColorActivity screen = (LipColorActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static void tapSwatch(LipColorActivity screen, int position) {
        RecyclerView strip = screen.findViewById(R.id.colorRecyclerView);
        View swatch = strip.findViewHolderForAdapterPosition(position).itemView;
        // The swatch centre in the strip's own coordinates, since the events go to the strip.
        float x = (swatch.getLeft() + swatch.getRight()) / 2f;
        float y = (swatch.getTop() + swatch.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up event 50 ms after the down, at the same point, reads as a tap on the swatch.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pixel at a fraction of the face box. */
    static int at(Bitmap bitmap, float fx, float fy) {
        int[] box = FaceTuneEditor.faceBounds;
        // With a box of 80, 100, 240, 300, fx 0.5 and fy 0.76 give pixel (160, 252); fy -0.2 gives
        // y 60, above the box.
        return bitmap.getPixel(Math.round(box[0] + fx * (box[2] - box[0])), Math.round(box[1] + fy * (box[3] - box[1])));
    }

    /** Each point (fx, fy pairs) shows colour half covering the source pixel there. */
    static void assertPainted(Bitmap source, Bitmap out, int color, float... points) {
        for (int i = 0; i < points.length; i += 2) {
            int s = at(source, points[i], points[i + 1]);
            int o = at(out, points[i], points[i + 1]);
            // Shifts 0, 8 and 16 take blue, green and red; alpha is not checked.
            for (int shift = 0; shift < 24; shift += 8) {
                // Weights 128 and 127 over 255 make about a half blend: colour 255 over source 0
                // gives 32640 / 255 = 128, and a tolerance of 3 allows for rounding.
                int expected = (((color >> shift) & 0xff) * 128 + ((s >> shift) & 0xff) * 127) / 255;
                assertEquals("point " + i / 2, expected, (o >> shift) & 0xff, 3);
            }
        }
    }

    static void assertUnpainted(Bitmap source, Bitmap out, float... points) {
        for (int i = 0; i < points.length; i += 2) {
            // Outside points must keep the source pixel exactly.
            assertEquals("point " + i / 2, at(source, points[i], points[i + 1]), at(out, points[i], points[i + 1]));
        }
    }

    /** Opens the tool, taps swatch 1 and checks the painted points and the untouched ones. */
    void paint(int tool, float[] inside, float[] outside) throws Exception {
        LipColorActivity screen = open(tool);
        tapSwatch(screen, 1);
        Bitmap out = screen.makeupView.outputBitmap;
        assertPainted(FaceTuneEditor.currentBitmap, out, ColorPalette.colors[1], inside);
        assertUnpainted(FaceTuneEditor.currentBitmap, out, outside);
    }

    @Test
    public void lipColourPaintsTheLipsAndASecondSwatchReplacesTheFirst() throws Exception {
        LipColorActivity screen = open(R.id.layoutLips);
        RecyclerView strip = screen.findViewById(R.id.colorRecyclerView);
        Bitmap source = FaceTuneEditor.currentBitmap;
        Bitmap out = screen.makeupView.outputBitmap;
        // Two lip points: the middle at 0.76 down and one to its left.
        float[] lips = {0.5f, 0.76f, 0.42f, 0.75f};
        // The face middle above the lips, a point below them toward the chin, and one above the
        // box.
        float[] outside = {0.5f, 0.6f, 0.5f, 0.9f, 0.5f, -0.2f};
        for (int position : new int[]{1, 5}) {
            tapSwatch(screen, position);
            // After swatch 5 the lips match colour 5 over the source, not over swatch 1, so the
            // second swatch replaces the first rather than layering on it.
            assertPainted(source, out, ColorPalette.colors[position], lips);
            assertUnpainted(source, out, outside);
        }
        // Only the tapped swatch shows its selection indicator.
        assertEquals(View.GONE, selection(strip, 1));
        assertEquals(View.VISIBLE, selection(strip, 5));
    }

    static int selection(RecyclerView strip, int position) {
        return ((FilterColorAdapter.FilterViewHolder) strip.findViewHolderForAdapterPosition(position))
                .selectionIndicator.getVisibility();
    }

    @Test
    public void blushPaintsBothCheeks() throws Exception {
        // The cheek points sit left and right of centre, below eye level; the midline and forehead
        // stay untouched.
        paint(R.id.layoutBlush, new float[]{0.33f, 0.6f, 0.75f, 0.55f},
                new float[]{0.5f, 0.2f, 0.5f, 0.45f, 0.5f, -0.2f});
    }

    @Test
    public void foundationPaintsTheFace() throws Exception {
        // Foundation covers the chin and both sides, but not the forehead at 0.2 or below the box.
        paint(R.id.layoutFoundation, new float[]{0.5f, 0.8f, 0.2f, 0.55f, 0.8f, 0.55f},
                new float[]{0.5f, 0.2f, 0.5f, 1.2f});
    }

    @Test
    public void eyeColourPaintsBothEyes() throws Exception {
        // The eyes sit at 0.29 and 0.71 across and 0.40 down; the point between them, the point
        // below the left eye and the lips stay untouched.
        paint(R.id.layoutEyes, new float[]{0.29f, 0.40f, 0.71f, 0.40f},
                new float[]{0.5f, 0.4f, 0.29f, 0.5f, 0.5f, 0.76f});
    }

    @Test
    public void doneReturnsTheSavedImageAndBackReturnsZero() throws Exception {
        LipColorActivity screen = open(R.id.layoutLips);
        // A copy taken before any result arrives, since receiving a result replaces currentBitmap.
        Bitmap source = FaceTuneEditor.currentBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Lips answer 200 and eyes 100.
        int[] codes = {200, 100};
        // The point checked in each round: the lips, then the left eye.
        float[][] regions = {{0.5f, 0.76f}, {0.29f, 0.40f}};
        for (int i = 0; i < 2; i++) {
            // The second round opens the eye tool on the same editor, which now shows the lips
            // result; the eye point lies outside the lip paint, so the early copy still serves as
            // the source.
            screen = i == 0 ? screen : start(R.id.layoutEyes);
            tapSwatch(screen, 5);
            screen.findViewById(R.id.btnColorDone).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(codes[i], shadowOf(screen).getResultCode());
            Intent result = shadowOf(screen).getResultIntent();
            // The saved file, and then the editor's shown image, both carry the paint.
            assertPainted(source, BitmapFactory.decodeFile(result.getData().getPath()), ColorPalette.colors[5], regions[i]);
            shadowOf(editor).receiveResult(started, codes[i], result);
            assertPainted(source, FaceTuneEditorTest.shown(editor), ColorPalette.colors[5], regions[i]);
        }

        Bitmap shown = FaceTuneEditorTest.shown(editor);
        // The file count in the save folder, used to show that back writes nothing.
        int saved = new File(AppConstants.SAVE_DIRECTORY).list().length;
        screen = start(R.id.layoutBlush);
        tapSwatch(screen, 1);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back after choosing a swatch returns 0, and the editor keeps the very same bitmap.
        assertEquals(0, shadowOf(screen).getResultCode());
        assertEquals(saved, new File(AppConstants.SAVE_DIRECTORY).list().length);
        shadowOf(editor).receiveResult(started, 0, shadowOf(screen).getResultIntent());
        assertSame(shown, FaceTuneEditorTest.shown(editor));
    }
}
