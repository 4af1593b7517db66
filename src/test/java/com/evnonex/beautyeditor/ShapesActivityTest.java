/*
 * Robolectric tests of the shapes and filters screen that FaceTuneEditor's Done opens. They cover
 * the filter gallery, which sets a lookup filter on the screen's GPUImage, and the shapes gallery,
 * which sets a frame as a background. They also cover the colour dialog that tints shapes and the
 * Done button, which saves a PNG and starts ShareImageActivity. The photo's move, pinch and turn
 * gestures are checked on standalone 200x200 RotateZoomView instances. The `touch` helpers build
 * multi-pointer events stamped with the current uptime, and `setUp` resets the static lookup
 * choice before each test.
 */
package com.evnonex.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnonex.beautyselfiecamera.beautylib.AppConstants;
import com.evnonex.beautyselfiecamera.beautylib.RotateZoomView;
import com.qcamera.photolab.R;
import com.qcamera.photolab.host.Device;
import com.qcamera.photolab.host.Pictures;

import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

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

/** Issue 12: the shapes and filters screen, opened from the editor's Done. */
@RunWith(RobolectricTestRunner.class)
public class ShapesActivityTest {
    @Before
    public void setUp() {
        Device.setUp(1);
        // `currentLookup` is static and outlives each activity, so it is set back to -1 before
        // every test.
        ShapesActivity.currentLookup = -1;
    }

    /** FaceTuneEditor's Done on a picture file; returns the shapes screen it starts. */
    private static ShapesActivity open(Bitmap picture) throws Exception {
        File file = Pictures.save(picture, new File(Environment.getExternalStorageDirectory(), "in.png"));
        FaceTuneEditor editor = Robolectric.buildActivity(FaceTuneEditor.class,
                new Intent().putExtra("imagePath", file.getPath())).setup().get();
        editor.findViewById(R.id.ivDone).performClick();
        // Done starts the shapes screen with a plain start, not for a result.
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShapesActivity.class.getName(), started.getComponent().getClassName());
        ShapesActivity shapes = Robolectric.buildActivity(ShapesActivity.class, started).setup().get();
        // Runs what the new screen posted to the main looper during set-up.
        shadowOf(Looper.getMainLooper()).idle();
        return shapes;
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static View item(ShapesActivity shapes, int gallery, int index) {
        // Each gallery child is a container; the clickable item is that container's first child.
        return ((ViewGroup) ((ViewGroup) shapes.findViewById(gallery)).getChildAt(index)).getChildAt(0);
    }

    /** One event with a pointer (ids 0, 1, ...) at each x, y pair. */
    static void touch(View view, int action, float... xy) {
        touchFrom(view, action, 0, xy);
    }

    /** The same with ids from firstId on. */
    static void touchFrom(View view, int action, int firstId, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void openShowsThePhotoAndRejectsAnUndecodableFile() throws Exception {
        ShapesActivity shapes = open(Pictures.plain(200, 100, Color.RED));
        assertEquals(Color.RED, shown((ImageView) shapes.findViewById(R.id.previewImage)).getPixel(5, 5));

        File notImage = new File(Environment.getExternalStorageDirectory(), "note.png");
        // Text bytes under an image name, which cannot be decoded as a picture.
        java.nio.file.Files.write(notImage.toPath(), "text".getBytes());
        ShapesActivity bad = Robolectric.buildActivity(ShapesActivity.class,
                new Intent().putExtra("imagePath", notImage.getPath())).setup().get();
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
        // The screen shows a toast and finishes instead of showing anything.
        assertTrue(bad.isFinishing());
    }

    @Test
    public void filterTapAppliesItsLookupOnceFromTheOriginal() throws Exception {
        ShapesActivity shapes = open(Pictures.plain(200, 100, Color.RED));
        shapes.findViewById(R.id.facetune_edit).performClick();
        ViewGroup gallery = shapes.findViewById(R.id.vintage_gallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(16, gallery.getChildCount());
        ImageView preview = shapes.findViewById(R.id.previewImage);

        item(shapes, R.id.vintage_gallery, 2).performClick();
        // `mFilter` is private to GPUImage, so it is read by reflection.
        GPUImageLookupFilter filter = ReflectionHelpers.getField(shapes.gpuImage, "mFilter");
        // Item 2 uses lookup drawable g4 and item 5 uses g7: index plus two.
        Bitmap lut = BitmapFactory.decodeResource(shapes.getResources(), R.drawable.g4);
        assertTrue(filter.getBitmap().sameAs(lut));
        Bitmap rendered = shown(preview);
        // Under Robolectric the rendered preview keeps the photo's red, so the filter's effect is
        // simulated by painting it blue.
        assertEquals(Color.RED, rendered.getPixel(5, 5));
        // the host's renderer would have changed the colours
        rendered.eraseColor(Color.BLUE);

        item(shapes, R.id.vintage_gallery, 2).performClick();
        assertSame(filter, ReflectionHelpers.getField(shapes.gpuImage, "mFilter"));
        // A second tap on the same item keeps both the filter object and the shown bitmap, so the
        // blue stays and nothing is rendered again.
        assertSame(rendered, shown(preview));

        item(shapes, R.id.vintage_gallery, 5).performClick();
        GPUImageLookupFilter next = ReflectionHelpers.getField(shapes.gpuImage, "mFilter");
        assertTrue(next.getBitmap().sameAs(BitmapFactory.decodeResource(shapes.getResources(), R.drawable.g7)));
        // A different item renders from the original red photo again, not from the blue one.
        assertEquals(Color.RED, shown(preview).getPixel(5, 5));
    }

    @Test
    public void shapeTapSetsTheFrameAndDragMovesThePhoto() throws Exception {
        ShapesActivity shapes = open(Pictures.plain(200, 100, Color.RED));
        shapes.findViewById(R.id.shapesEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup thumbs = shapes.findViewById(R.id.factuneshapeslayout);
        assertEquals(View.VISIBLE, thumbs.getVisibility());
        // Twenty shape thumbnails; item 1 sets the cloud frame.
        assertEquals(20, thumbs.getChildCount());
        assertEquals(View.VISIBLE, shapes.findViewById(R.id.facetune_shape_screen).getVisibility());

        item(shapes, R.id.factuneshapeslayout, 1).performClick();
        assertTrue(frame(shapes).sameAs(BitmapFactory.decodeResource(shapes.getResources(), R.drawable.cloud)));

        // the 320x160 photo lies centred in the view
        View photo = ((ViewGroup) shapes.findViewById(R.id.facetuneimg_frame)).getChildAt(0);
        assertTrue(photo instanceof RotateZoomView);
        int x = photo.getWidth() / 2;
        // Half of the 160 px photo height above the view's centre is the photo's top edge.
        int top = photo.getHeight() / 2 - 80;
        assertEquals(Color.RED, drawn(photo).getPixel(x, top + 2));
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        // Two 20 px moves, each a small step, push the photo 40 px down in total.
        touch(photo, MotionEvent.ACTION_MOVE, 100, 120);
        touch(photo, MotionEvent.ACTION_MOVE, 100, 140);
        touch(photo, MotionEvent.ACTION_UP, 100, 140);
        // The old top edge is now empty and the red photo reaches 40 px lower.
        assertEquals(0, drawn(photo).getPixel(x, top + 2));
        assertEquals(Color.RED, drawn(photo).getPixel(x, top + 42));
    }

    /** A 200x200 view showing a red 40x20 bitmap centred: x 80..120, y 90..110. */
    private static RotateZoomView view() {
        // Exact 200 px measure and layout give the centred bitmap its known place, and one draw
        // runs before any touch.
        RotateZoomView view = new RotateZoomView(RuntimeEnvironment.getApplication(), Pictures.plain(40, 20, Color.RED));
        int size = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 200, 200);
        drawn(view);
        return view;
    }

    private static boolean red(View view, int x, int y) {
        // Exact match only, so blended edge pixels count as not red.
        return drawn(view).getPixel(x, y) == Color.RED;
    }

    @Test
    public void gesturesMoveByTheDeltaScaleBySpanTurnByAngleAndSkipJumps() {
        RotateZoomView view = view();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // Move by (10, 20): the bitmap now spans x 90..130 and y 110..130.
        touch(view, MotionEvent.ACTION_MOVE, 110, 120);
        assertTrue(red(view, 127, 117) && !red(view, 85, 95));

        // a sample 64 pixels from the last one is not taken, one 63 pixels away is
        view = view();
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        // The 64 px jump is skipped and the bitmap stays centred. The next sample is measured from
        // (50, 50), which is still the last taken one; it is 63 px away, so the bitmap moves 63
        // down to y 153..173.
        touch(view, MotionEvent.ACTION_MOVE, 50, 114);
        assertTrue(red(view, 100, 92));
        touch(view, MotionEvent.ACTION_MOVE, 50, 113);
        assertTrue(red(view, 100, 170) && !red(view, 100, 100));

        // span 40 -> 60: 1.5 times the size, 60x30
        view = view();
        int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(view, MotionEvent.ACTION_DOWN, 80, 100);
        touch(view, pointer2Down, 80, 100, 120, 100);
        touch(view, MotionEvent.ACTION_MOVE, 70, 100, 130, 100);
        // Scaled 1.5 about the centre to x 70..130 and y 85..115.
        assertTrue(red(view, 72, 100) && red(view, 100, 87) && !red(view, 67, 100));

        // the first finger lifts: the second, id 1, goes on panning
        view = view();
        touch(view, MotionEvent.ACTION_DOWN, 80, 100);
        touch(view, pointer2Down, 80, 100, 120, 100);
        // POINTER_UP with no index bits lifts pointer index 0, id 0.
        touch(view, MotionEvent.ACTION_POINTER_UP, 80, 100, 120, 100);
        touchFrom(view, MotionEvent.ACTION_MOVE, 1, 120, 100);
        // The first move repeats id 1's last place, so only the second, (10, 20) away, moves the
        // bitmap, as in the first case.
        touchFrom(view, MotionEvent.ACTION_MOVE, 1, 130, 120);
        assertTrue(red(view, 125, 125) && !red(view, 85, 95));

        // the fingers turn by 90 degrees: the bitmap stands upright, 20x40
        view = view();
        touch(view, MotionEvent.ACTION_DOWN, 80, 100);
        touch(view, pointer2Down, 80, 100, 120, 100);
        // The finger line turns from horizontal to vertical about (100, 100), so the bitmap covers
        // x 90..110 and y 80..120.
        touch(view, MotionEvent.ACTION_MOVE, 100, 80, 100, 120);
        assertTrue(red(view, 100, 117) && !red(view, 115, 100));
    }

    private static Bitmap frame(ShapesActivity shapes) {
        // The shape frame is the background drawable of the shapes view.
        return ((BitmapDrawable) shapes.findViewById(R.id.facetuneshapes_background).getBackground()).getBitmap();
    }

    @Test
    public void colourOkTintsTheCurrentAndLaterShapes() throws Exception {
        ShapesActivity shapes = open(Pictures.plain(200, 100, Color.RED));
        shapes.findViewById(R.id.shapesEdit).performClick();
        shapes.findViewById(R.id.factune_shapes_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // the top right corner of the square: full saturation and brightness of hue 0, red
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // Top right of the saturation and brightness square.
        touch(square, MotionEvent.ACTION_DOWN, square.getMeasuredWidth(), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // opaque shape pixels take the colour, transparent ones stay clear
        Bitmap plain = BitmapFactory.decodeResource(shapes.getResources(), R.drawable.genda);
        // (0, 0) of the frame is opaque and becomes red; (80, 80) is transparent and stays clear.
        assertEquals(Color.RED, frame(shapes).getPixel(0, 0));
        assertEquals(0, frame(shapes).getPixel(80, 80));

        // A shape picked after the colour was chosen is tinted red as well.
        item(shapes, R.id.factuneshapeslayout, 18).performClick();
        Bitmap star = BitmapFactory.decodeResource(shapes.getResources(), R.drawable.star);
        assertEquals(Color.RED, frame(shapes).getPixel(0, 0));
    }

    @Test
    public void doneStaysWhenThePhotoCannotBeSaved() throws Exception {
        ShapesActivity shapes = open(Pictures.plain(200, 100, Color.RED));
        // a file where the save folder should be; the folder is every test's, so it comes back
        File folder = new File(AppConstants.SAVE_PATH), moved = new File(folder.getPath() + ".old");
        // Moves the save folder aside and puts a plain file in its place, so saving there fails.
        assertTrue(folder.renameTo(moved) && folder.createNewFile());
        try {
            shapes.findViewById(R.id.ivShapeDone).performClick();
            // Nothing is started and the screen stays open.
            assertNull(shadowOf(shapes).getNextStartedActivity());
            assertFalse(shapes.isFinishing());
        } finally {
            // Restores the real folder for the other tests.
            assertTrue(folder.delete() && moved.renameTo(folder));
        }
    }

    @Test
    public void doneSavesTheFilteredPhotoOrTheShapeScreenAndOpensSharing() throws Exception {
        ShapesActivity shapes = open(Pictures.plain(200, 100, Color.RED));
        shapes.findViewById(R.id.facetune_edit).performClick();
        item(shapes, R.id.vintage_gallery, 0).performClick();
        // the host's renderer would have changed the colours
        shapes.currentBitmap.eraseColor(Color.BLUE);
        shapes.findViewById(R.id.ivShapeDone).performClick();
        Intent share = shadowOf(shapes).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        String saved = share.getStringExtra("imageSaveLocation");
        assertTrue(saved.startsWith(AppConstants.SAVE_PATH) && saved.endsWith(".png"));
        Bitmap file = BitmapFactory.decodeFile(saved);
        // The saved file is the filtered current bitmap at 320 px wide, not the 200 px input file.
        assertEquals(320, file.getWidth());
        assertEquals(Color.BLUE, file.getPixel(160, 80));
        assertTrue(shapes.isFinishing());

        // shapes mode: the screen as drawn, the frame's corner over the photo's middle
        shapes = open(Pictures.plain(200, 100, Color.RED));
        shapes.findViewById(R.id.shapesEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = shapes.findViewById(R.id.facetune_shape_screen);
        shapes.findViewById(R.id.ivShapeDone).performClick();
        file = BitmapFactory.decodeFile(shadowOf(shapes).getNextStartedActivity().getStringExtra("imageSaveLocation"));
        // In shapes mode the file is a capture of the shape screen view, as tall as that view.
        assertEquals(screen.getHeight(), file.getHeight());
        assertEquals(Color.WHITE, file.getPixel(0, 0));
        // White frame corner at (0, 0) and the red photo at the middle.
        assertEquals(Color.RED, file.getPixel(160, file.getHeight() / 2));
    }
}
