/*
 * Tests the blemish screen end to end on a generated skin picture. setUp opens the editor on that
 * picture, clicks the blemish tool and builds BlemishActivity from the intent the editor started,
 * so the screen receives exactly what the editor passes. Helpers render the picture view into a
 * bitmap, judge a spot dark by its red channel, measure skin noise along one row, and send clicks
 * and raw touches. They idle the main looper so posted work lands before any check. The tests
 * cover loading, an undecodable file, automatic denoising, manual patches and brush sizes, undo
 * with compare, and handing the saved result back to the editor.
 */
package com.evnonex.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evnonex.beautyselfiecamera.beautylib.CircleView;
import com.qcamera.photolab.R;
import com.qcamera.photolab.host.Device;
import com.qcamera.photolab.host.Pictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BlemishActivityTest {
    // Dark spots on an even skin tone with a little noise, 320 x 240 (the screen width, so the
    // editor keeps the size).
    private static final int[][] SPOTS = {{80, 120}, {160, 100}, {240, 150}};
    /**
     * The editor opened on the generated picture; the last test hands the blemish result back to
     * it.
     */
    private FaceTuneEditor editor;
    /**
     * The intent the editor sent for the blemish tool, kept so a result can be delivered against
     * it.
     */
    private Intent started;
    private BlemishActivity screen;

    @Before
    public void setUp() throws Exception {
        Device.setUp(1);
        Bitmap picture = Pictures.plain(320, 240, Pictures.SKIN);
        Random noise = new Random(1);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // nextInt(7) - 3 gives -3 to 3, added to all three channels alike, so skin red
                // ranges 221 to 227. The seed 1 makes the noise, and so the roughness, the same on
                // every run.
                int n = noise.nextInt(7) - 3;
                picture.setPixel(x, y, Color.rgb(224 + n, 172 + n, 140 + n));
            }
        }
        Paint dark = new Paint();
        // Red 70 sits well under the 120 threshold in dark(), while skin red never drops below
        // 221.
        dark.setColor(Color.rgb(70, 40, 30));
        for (int[] s : SPOTS) {
            // Each spot is a disc of radius 3 around its SPOTS centre; dark() samples only that
            // centre.
            new Canvas(picture).drawCircle(s[0], s[1], 3, dark);
        }
        File file = Pictures.save(picture, new File(RuntimeEnvironment.getApplication().getCacheDir(), "spots.png"));
        editor = Robolectric.buildActivity(FaceTuneEditor.class, new Intent().putExtra("imagePath", file.getPath())).setup().get();
        AccessoriesActivityTest.settle();
        editor.findViewById(R.id.layoutBlemish).performClick();
        // The editor starts the tool for a result, which is what lets
        // doneSavesTheEditsAndReturnsThem feed a result back with receiveResult.
        started = shadowOf(editor).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(BlemishActivity.class, started).setup().get();
    }

    /** What the picture view draws, one view pixel per image pixel here. */
    private Bitmap shown() {
        // Idling first runs anything the screen posted, such as a redraw after a patch, before the
        // view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        screen.imageView.draw(new Canvas(b));
        return b;
    }

    private static boolean dark(Bitmap b, int[] spot) {
        // A spot centre reads red 70 and skin 221 to 227, so healing must lift the centre above
        // 120 to count.
        return Color.red(b.getPixel(spot[0], spot[1])) < 120;
    }

    /** How much the skin row 50 varies from pixel to pixel. */
    private static int roughness(Bitmap b) {
        // Row 50 lies clear of every spot, whose nearest edge is at y 97, so the sum reflects
        // noise only. It covers 319 neighbour pairs, each differing by at most 6 before editing.
        int sum = 0;
        for (int x = 1; x < 320; x++) {
            sum += Math.abs(Color.red(b.getPixel(x, 50)) - Color.red(b.getPixel(x - 1, 50)));
        }
        return sum;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are equal and meta state is 0; the event goes straight to the
        // view's dispatch, not through the window.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(screen.imageView, MotionEvent.ACTION_DOWN, x, y);
        touch(screen.imageView, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void opensTheImageIntoTheMatAndView() {
        // Mat columns are the width and rows the height, so 320 by 240 shows the image was loaded
        // at its own size.
        assertEquals(320, screen.sourceMat.cols());
        assertEquals(240, screen.sourceMat.rows());
        assertEquals(320, screen.imageView.getWidth());
        assertEquals(240, screen.imageView.getHeight());
        for (int[] s : SPOTS) {
            assertTrue(dark(shown(), s));
        }
    }

    @Test
    public void anUndecodableFileIsRefused() throws Exception {
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.png");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            // Plain text bytes make a .png that cannot be decoded.
            out.write("not an image".getBytes());
        }
        screen = Robolectric.buildActivity(BlemishActivity.class, new Intent().putExtra("imagePath", bad.getPath())).setup().get();
        // The toast text, trailing space included, must match exactly.
        assertEquals("Image not supported ", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoDenoisesOnceBehindItsDialog() throws Exception {
        Bitmap before = shown();
        View auto = screen.findViewById(R.id.txtAuto);
        auto.performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A second click while the first dialog still shows must not start another run: the latest
        // dialog is still the first one.
        auto.performClick();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        AccessoriesActivityTest.settle();
        // Denoising must at least halve the row's summed neighbour differences.
        assertTrue(roughness(shown()) < roughness(before) / 2);
    }

    @Test
    public void manualTapsBlurTheSpotUnderThem() {
        click(R.id.txtManual);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zoomLayout).getVisibility());
        // A tap left of the picture, at x -20, comes first; the tap that follows on spot 0 must
        // still heal it.
        tap(-20, SPOTS[0][1]);
        tap(SPOTS[0][0], SPOTS[0][1]);
        Bitmap after = shown();
        assertTrue(!dark(after, SPOTS[0]));
        // Spot 1 lies 80 pixels right of spot 0, so the patch on spot 0 must not reach it.
        assertTrue(dark(after, SPOTS[1]));
        int[] sizeButtons = {R.id.sizeLayou1, R.id.sizeLayou2, R.id.sizeLayou3, R.id.sizeLayou4};
        int[] circles = {R.id.sizeView1, R.id.sizeView2, R.id.sizeView3, R.id.sizeView4};
        int active = screen.getResources().getColor(R.color.drawable_active);
        for (int i = 0; i < 4; i++) {
            click(sizeButtons[i]);
            // Size buttons 1 to 4 set brushSize to 10, 15, 20 and 25.
            assertEquals(10 + 5 * i, (int) ReflectionHelpers.getField(screen, "brushSize"));
            for (int j = 0; j < 4; j++) {
                int color = ((CircleView) screen.findViewById(circles[j])).paint.getColor();
                // Only the clicked size's circle is painted in the active colour; the other three
                // are not.
                assertEquals(i == j, color == active);
            }
        }
    }

    @Test
    public void undoDropsTheLastPatchAndCompareShowsTheOriginal() {
        click(R.id.txtManual);
        tap(SPOTS[0][0], SPOTS[0][1]);
        tap(SPOTS[1][0], SPOTS[1][1]);
        View compare = screen.findViewById(R.id.beforeAfterLayout);
        // Holding the compare layout shows the original picture, where spot 0 is dark again;
        // releasing it shows the edits.
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(dark(shown(), SPOTS[0]));
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(!dark(shown(), SPOTS[0]));
        // Undo removes only the spot 1 patch: spot 0 stays healed and spot 1 is dark again.
        click(R.id.undoLayout);
        assertTrue(!dark(shown(), SPOTS[0]));
        assertTrue(dark(shown(), SPOTS[1]));
    }

    @Test
    public void doneSavesTheEditsAndReturnsThem() {
        click(R.id.txtManual);
        tap(SPOTS[0][0], SPOTS[0][1]);
        click(R.id.ivBlemishDone);
        assertTrue(screen.isFinishing());
        // 300 is the result code the blemish screen returns on done.
        assertEquals(300, shadowOf(screen).getResultCode());
        Uri uri = shadowOf(screen).getResultIntent().getData();
        Bitmap saved = BitmapFactory.decodeFile(uri.getPath());
        // The saved image places the picture at the view's offset in its parent, so each spot is
        // shifted by the view's left and top before sampling.
        int left = screen.imageView.getLeft(), top = screen.imageView.getTop();
        assertTrue(!dark(saved, new int[]{SPOTS[0][0] + left, SPOTS[0][1] + top}));
        assertTrue(dark(saved, new int[]{SPOTS[1][0] + left, SPOTS[1][1] + top}));
        // Delivering the result makes the editor adopt the saved file, so the next blemish launch
        // carries its path.
        shadowOf(editor).receiveResult(started, 300, shadowOf(screen).getResultIntent());
        editor.findViewById(R.id.layoutBlemish).performClick();
        assertEquals(uri.getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra("imagePath"));
    }
}
