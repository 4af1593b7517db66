/*
 * Robolectric tests drive the point-blur screen and its two static helpers. `open()` saves a red
 * 200x200 picture, starts FaceTuneEditor with it and waits for the editor's dialog to close. It
 * then clicks Blur and builds PointBlurActivity from the intent the editor started for a result.
 * Tests then work through the activity's static fields (`drawingImage`, `sourceBitmap`,
 * `blurredBitmap`, the seek bars, `tempDir`). They feed hand-built MotionEvents to the drawing
 * view and the bars, and read shown pixels back through the view's image matrix. The last three
 * tests call the private static `stackBlur` and `loadSampledBitmap` by reflection and need no
 * screen.
 */
package com.evnonex.beautyeditor;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnonex.beautyselfiecamera.utils.SimpleBlurTouchImageView;
import com.qcamera.photolab.R;
import com.qcamera.photolab.host.Device;
import com.qcamera.photolab.host.Pictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.RandomAccessFile;

/** Point blur opened by FaceTuneEditor's Blur on a red photo; the blur layer is made blue, as a real blur would differ. */
@RunWith(RobolectricTestRunner.class)
public class PointBlurActivityTest {
    /**
     * External storage root; the input picture, the undo folder and the saved output all live
     * under it.
     */
    private final File ext = Environment.getExternalStorageDirectory();
    private PointBlurActivity blur;
    private SimpleBlurTouchImageView view;

    /**
     * Sets `blur` and `view` for the test. With `blueBlur`, the blur layer becomes a plain blue
     * bitmap of the photo's size and the drawing restarts from it. From then on a red shown pixel
     * means sharp photo and a blue one means blur layer, which a real blur of a plain red photo
     * could not tell apart.
     */
    private void open(boolean blueBlur) throws Exception {
        Device.setUp(1);
        File in = Pictures.save(Pictures.plain(200, 200, Color.RED), new File(ext, "in.png"));
        FaceTuneEditor editor = Robolectric.buildActivity(FaceTuneEditor.class,
                new Intent().putExtra("imagePath", in.getPath())).setup().get();
        // The blur button is only clicked once the editor's latest dialog has been hidden.
        waitForDialog();
        editor.findViewById(R.id.layoutBlur).performClick();
        blur = Robolectric.buildActivity(PointBlurActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        // Runs tasks already posted to the main looper so the drawing view has its picture before
        // it is read.
        idle(0);
        view = PointBlurActivity.drawingImage;
        if (blueBlur) {
            Bitmap sharp = PointBlurActivity.sourceBitmap;
            PointBlurActivity.blurredBitmap = Pictures.plain(sharp.getWidth(), sharp.getHeight(), Color.BLUE);
            view.resetDrawing();
        }
    }

    private static void waitForDialog() throws InterruptedException {
        // At most 200 rounds of a 20 ms sleep plus a looper idle, about four seconds of sleeping;
        // the loop ends as soon as the dialog is no longer showing.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog().isShowing(); i++) {
            idle(20);
        }
    }

    private static void idle(long ms) throws InterruptedException {
        // The sleep gives work off the main thread time to post its results, and the idle then
        // runs everything queued on the main looper.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One pointer per x, y pair, with ids 0, 1, ... in order; an odd trailing value is dropped
     * because `n` rounds down. Down time and event time are both 0.
     */
    private static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // After the coords come meta state 0, button state 0, x and y precision 1, then device id,
        // edge flags, source and flags all 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger stroke on the drawing view from (x0, y) to (x1, y); x0 == x1 is a tap. */
    private void stroke(float x0, float x1, float y) {
        // The single MOVE jumps straight to `x1`, so the view gets no samples between the two
        // ends.
        view.dispatchTouchEvent(ev(ACTION_DOWN, x0, y));
        view.dispatchTouchEvent(ev(ACTION_MOVE, x1, y));
        view.dispatchTouchEvent(ev(ACTION_UP, x1, y));
    }

    /** Drags the bar from its start to fraction of its track; whileHeld runs before letting go. */
    private static void drag(SeekBar bar, float fraction, Runnable whileHeld) {
        // View x for the fraction: left padding plus fraction times the track width between the
        // paddings, so 0 is the track's start and 1 its end.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // The press starts at x 0, left of the track, so the MOVE sets the value.
        bar.dispatchTouchEvent(ev(ACTION_DOWN, 0, bar.getHeight() / 2f));
        bar.dispatchTouchEvent(ev(ACTION_MOVE, x, bar.getHeight() / 2f));
        // Runs while the bar is still pressed, so previews that show only during tracking can be
        // checked.
        whileHeld.run();
        bar.dispatchTouchEvent(ev(ACTION_UP, x, bar.getHeight() / 2f));
    }

    /** The shown pixel under view point (vx, vy). */
    private String at(float vx, float vy) {
        // Inverting the image matrix maps a view point back to bitmap coordinates; the int casts
        // truncate, which floors positive values.
        Matrix inverse = new Matrix();
        view.getImageMatrix().invert(inverse);
        float[] p = {vx, vy};
        inverse.mapPoints(p);
        return col(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel((int) p[0], (int) p[1]));
    }

    private static String col(int c) {
        // Anything neither clearly red nor clearly blue comes back as hex, so a failed assertion
        // shows the actual colour.
        return Color.red(c) > 200 && Color.blue(c) < 60 ? "red" : Color.blue(c) > 200 && Color.red(c) < 60 ? "blue"
                : Integer.toHexString(c);
    }

    private static void answer(int button) throws InterruptedException {
        // Clicks a button of the latest dialog, then runs what the click posted to the main
        // looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    private void click(int id) {
        blur.findViewById(id).performClick();
    }

    @Test
    public void opensTheBlurredPhotoAndEmptiesTheUndoFolder() throws Exception {
        // A leftover file placed in the undo folder before the screen opens.
        File stale = Pictures.save(Pictures.plain(4, 4, Color.RED), new File(ext, "BlurPhotoBackgroundtmp/canvasLog3.jpg"));
        open(false);
        assertEquals(0, stale.getParentFile().list().length);
        assertEquals(Color.RED, PointBlurActivity.sourceBitmap.getPixel(9, 9));
        // The view starts out showing the blur layer's pixels over the whole picture.
        assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(PointBlurActivity.blurredBitmap));
    }

    @Test
    public void strokesPaintSharpThenBlurThroughARoundRaisedBrush() throws Exception {
        open(true);
        // Width bar at 0 gives the smallest brush.
        drag(PointBlurActivity.widthSeekBar, 0, () -> { });
        click(R.id.offsetBtn);
        drag(PointBlurActivity.offsetSeekBar, 0.4f, () -> { });
        click(R.id.offsetOk);
        // Stroke from x 120 to x 200 with the finger at y 200; the raised brush centre runs along
        // y 160.
        stroke(120, 200, 200);
        // brush 50 picture px (46 view px) wide, centre 40 view px above the finger
        assertEquals("red", at(160, 160));
        // (160, 180) is 20 px below the centre line, inside the 23 px brush radius; (160, 186) at
        // 26 px is outside, and the finger line y 200 stays blue.
        assertEquals("red", at(160, 180));
        assertEquals("blue", at(160, 186));
        assertEquals("blue", at(160, 200));
        // (214, 174) is 14, 14 off the stroke end (200, 160), about 19.8 px, so inside. (219, 179)
        // is 19, 19 off, about 26.9 px, so outside, though a square brush of half-width 23 would
        // cover it: the brush is round.
        assertEquals("red", at(214, 174));
        assertEquals("blue", at(219, 179));
        // Switches to painting the blur layer, so the same stroke turns those pixels blue again.
        click(R.id.grayBtn);
        stroke(120, 200, 200);
        assertEquals("blue", at(160, 160));
        assertEquals("blue", at(214, 174));
        // One file in the undo folder per stroke so far.
        assertEquals(2, PointBlurActivity.tempDir.list().length);
    }

    @Test
    public void barsSetBrushReblurOnContinueAndShowOffsetDemo() throws Exception {
        open(true);
        View preview = blur.findViewById(R.id.magnifyingView);
        drag(PointBlurActivity.widthSeekBar, 0.25f, () -> {
            // a circle 75 + 50 px wide in the middle
            Bitmap b = Bitmap.createBitmap(320, preview.getHeight(), Bitmap.Config.ARGB_8888);
            preview.draw(new Canvas(b));
            assertEquals(View.VISIBLE, preview.getVisibility());
            // 58 px right of the centre falls inside the 62.5 px radius of a 125 px circle; 67 px
            // falls outside it and stays transparent.
            assertEquals(Color.WHITE, b.getPixel(160 + 58, b.getHeight() / 2));
            assertEquals(0, b.getPixel(160 + 67, b.getHeight() / 2));
        });
        assertEquals(View.INVISIBLE, preview.getVisibility());

        SeekBar bar = PointBlurActivity.blurSeekBar;
        drag(bar, 1, () -> assertEquals("24", ((TextView) blur.findViewById(R.id.blur_text)).getText().toString()));
        // Cancelling puts the bar back to 9 and keeps radius 10. The radius is progress plus one
        // (9 → 10, and 24 → 25 after confirming), and the label shows progress.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(9, bar.getProgress());
        assertEquals(10, view.blurRadius);

        // A painted stroke that the reblur has to replace.
        stroke(160, 160, 146);
        drag(bar, 1, () -> { });
        answer(AlertDialog.BUTTON_POSITIVE);
        // The reblur finishes behind a dialog; wait for it to close before reading pixels.
        waitForDialog();
        // the red photo blurred again at radius 25 replaces the drawing on the blue layer
        assertEquals(25, view.blurRadius);
        // An unpainted corner that read blue before is now red, so the blur layer was rebuilt from
        // the red photo.
        assertEquals("red", at(20, 20));

        click(R.id.offsetBtn);
        assertEquals(View.VISIBLE, blur.findViewById(R.id.offsetLayout).getVisibility());
        ImageView demo = blur.findViewById(R.id.offsetDemo);
        drag(PointBlurActivity.offsetSeekBar, 1, () -> {
            assertEquals(View.VISIBLE, demo.getVisibility());
            // the circle rises from y 150 to 50 above the hand
            assertEquals(0xFF212121, ((BitmapDrawable) demo.getDrawable()).getBitmap().getPixel(150, 50));
        });
        // The demo is only visible while the offset bar is held.
        assertEquals(View.INVISIBLE, demo.getVisibility());
        click(R.id.offsetOk);
        assertEquals(View.INVISIBLE, blur.findViewById(R.id.offsetLayout).getVisibility());
    }

    @Test
    public void zoomModePansAndZoomsInsteadOfDrawing() throws Exception {
        open(true);
        click(R.id.zoomBtn);
        float[] before = new float[9];
        float[] after = new float[9];
        view.getImageMatrix().getValues(before);
        // In zoom mode a one-finger drag from x 100 to 130 pans the picture 30 px right instead of
        // painting.
        stroke(100, 130, 100);
        view.dispatchTouchEvent(ev(ACTION_DOWN, 100, 150));
        // A second pointer goes down; its index 1 is shifted into the action bits.
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 150, 200, 150));
        // The fingers move from 100 px apart to 200 px apart around midpoint x 150, which doubles
        // the scale about that point.
        view.dispatchTouchEvent(ev(ACTION_MOVE, 50, 150, 250, 150));
        view.getImageMatrix().getValues(after);
        assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.001f);
        // panned 30 right, then doubled about x 150
        assertEquals(150 + 2 * (before[Matrix.MTRANS_X] + 30 - 150), after[Matrix.MTRANS_X], 0.01f);
        // No undo file was written, so none of the zoom-mode touches drew.
        assertEquals(0, PointBlurActivity.tempDir.list().length);
        assertEquals("blue", at(100, 100));
        // Back to painting the sharp photo; the tap at (100, 100) now shows red.
        click(R.id.colorBtn);
        stroke(100, 100, 100);
        assertEquals("red", at(100, 100));
    }

    @Test
    public void undoRestoresTheStateBeforeEachStroke() throws Exception {
        open(true);
        // Undo with no strokes leaves the picture unchanged.
        click(R.id.undoBtn);
        assertEquals("blue", at(100, 140));
        stroke(100, 100, 140);
        stroke(220, 220, 140);
        // Undo removes only the latest stroke, here the one at x 220.
        click(R.id.undoBtn);
        assertEquals("blue", at(220, 140));
        assertEquals("red", at(100, 140));
        click(R.id.undoBtn);
        // The second undo removes the first stroke and the third has nothing left to undo;
        // painting still works afterwards.
        click(R.id.undoBtn);
        assertEquals("blue", at(100, 140));
        stroke(220, 220, 140);
        assertEquals("red", at(220, 140));
    }

    @Test
    public void doneSavesAJpegUnderBlurImageAndOpensTheEditorWithIt() throws Exception {
        open(true);
        stroke(160, 160, 146);
        click(R.id.ivBlurDone);
        Intent next = shadowOf(blur).getNextStartedActivity();
        assertEquals(FaceTuneEditor.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("imagePath"));
        // Saved in the SelfieCamera/BlurImage folder under external storage.
        assertEquals(new File(ext, "SelfieCamera/BlurImage"), saved.getParentFile());
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap out = BitmapFactory.decodeFile(saved.getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        // The middle, where the stroke painted, is sharp red, while the corner still carries the
        // blue blur layer.
        assertEquals("red", col(out.getPixel(out.getWidth() / 2, out.getHeight() / 2)));
        assertEquals("blue", col(out.getPixel(10, 10)));
        assertTrue(blur.isFinishing());
        // The new editor accepts the saved file and stays open.
        assertFalse(Robolectric.buildActivity(FaceTuneEditor.class, next).setup().get().isFinishing());
    }

    private static Bitmap callStatic(String method, ClassParameter<?>... args) {
        // Calls a private static method of PointBlurActivity by reflection; the methods used here
        // return a bitmap.
        return ReflectionHelpers.callStaticMethod(PointBlurActivity.class, method, args);
    }

    @Test
    public void stackBlurSpreadsByTriangularWeightsAndRepeatsEdges() {
        Bitmap in = Pictures.plain(9, 9, Color.BLACK);
        in.setPixel(4, 4, Color.WHITE);
        in.setPixel(0, 0, Color.WHITE);
        Bitmap out = callStatic("stackBlur", from(Bitmap.class, in), from(int.class, 2));
        // weights 1,2,3,2,1 over 9 each way: 255*3/9 = 85 across, then 85*3/9 = 28 down
        int[][] expected = {{4, 4, 28}, {4, 2, 9}, {2, 4, 9}, {3, 3, 12}, {4, 7, 0}, {7, 4, 0}, {0, 0, 113}};
        // (4, 2) is two rows from the centre, weight 1: 85 × 1 / 9 = 9. (3, 3) is 255 × 2 / 9 =
        // 56, then 56 × 2 / 9 = 12. Pixels 3 away get 0. At (0, 0) the edge pixel is repeated, so
        // it weighs 3 + 2 + 1 = 6: 255 × 6 / 9 = 170, then 170 × 6 / 9 = 113.
        for (int[] e : expected) {
            assertEquals(e[2], Color.green(out.getPixel(e[0], e[1])));
        }
        // The input keeps its white pixel, so the blur result is a separate bitmap.
        assertEquals(Color.WHITE, in.getPixel(4, 4));
        // Radius 0 is expected to give null.
        assertNull(callStatic("stackBlur", from(Bitmap.class, in), from(int.class, 0)));
    }

    private Bitmap load(File file) {
        return callStatic("loadSampledBitmap", from(String.class, file.getPath()));
    }

    @Test
    public void loadSampledBitmapSamplesByFileSize() throws Exception {
        File file = new File(ext, "big.jpg");
        // Pairs of file length in bytes and expected width of the 64 px picture. Up to 1258291
        // bytes it loads at full width; just above 1.2 MiB it halves to 32; just above 2.2 MiB it
        // quarters to 16; from exactly 3.5 MiB (3670016) it is an eighth, 8.
        long[][] sizes = {{1258291, 64}, {1258292, 32}, {2306868, 16}, {3670015, 16}, {3670016, 8}};
        for (long[] s : sizes) {
            Pictures.save(Pictures.plain(64, 48, Color.RED), file);
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                // Pads the saved image with trailing bytes, so only the file size changes and the
                // picture still decodes.
                f.setLength(s[0]);
            }
            assertEquals(s[1], load(file).getWidth());
        }
    }

    @Test
    public void loadSampledBitmapTurnsByExifOrientation() throws Exception {
        Bitmap picture = Pictures.plain(64, 48, Color.RED);
        Canvas canvas = new Canvas(picture);
        // Left half stays red and right half becomes blue.
        canvas.clipRect(32, 0, 64, 48);
        canvas.drawColor(Color.BLUE);
        // orientation, top-left and bottom-right colours; 6 and 8 turn it a quarter
        String[][] cases = {{"1", "red", "blue"}, {"6", "red", "blue"}, {"3", "blue", "red"}, {"8", "blue", "red"}};
        for (String[] c : cases) {
            File file = Pictures.save(picture, new File(ext, "turned.jpg"));
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, c[0]);
            exif.saveAttributes();
            Bitmap out = load(file);
            // Orientations 6 and 8 swap the sides, so the width becomes 48; 1 and 3 keep 64.
            assertEquals("68".contains(c[0]) ? 48 : 64, out.getWidth());
            assertEquals(c[1], col(out.getPixel(2, 2)));
            assertEquals(c[2], col(out.getPixel(out.getWidth() - 3, out.getHeight() - 3)));
        }
    }
}
