/*
 * Robolectric tests of AccessoriesActivity, reached through FaceTuneEditor's Accessories button
 * or, once, directly from the intent that button would send. Each test saves a generated picture
 * to the cache, builds the editor on it, captures the intent the editor starts and builds the
 * accessories screen from it. settle waits out the face search behind its dialog before any click.
 * The tests check the scaled picture, the toasts shown without a face, where each category places
 * its sticker, hair tinting, close, save and unselect, and the result Done hands back to the
 * editor.
 */
package com.evnonex.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnonex.beautyselfiecamera.beautylib.AppConstants;
import com.evnonex.beautyselfiecamera.beautylib.ColorPalette;
import com.evnonex.beautyselfiecamera.beautylib.FilterColorAdapter;
import com.evnonex.beautyselfiecamera.beautylib.ImageLayer;
import com.evnonex.beautyselfiecamera.beautylib.StickerAdapter;
import com.qcamera.photolab.R;
import com.qcamera.photolab.host.Device;
import com.qcamera.photolab.host.Pictures;

import dmax.dialog.SpotsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AccessoriesActivityTest {
    /**
     * Kept so the result of the accessories screen can be fed back into this editor.
     */
    private FaceTuneEditor editor;
    private AccessoriesActivity screen;
    /**
     * The intent the editor started for a result, reused when that result is delivered back.
     */
    private Intent started;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the same device setup.
        Device.setUp(1);
    }

    /** FaceTuneEditor on the picture (320 px wide = screen width), then its Accessories button. */
    private void open(Bitmap picture) throws Exception {
        File file = Pictures.save(picture, new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png"));
        editor = Robolectric.buildActivity(FaceTuneEditor.class, new Intent().putExtra("imagePath", file.getPath())).setup().get();
        settle();
        editor.findViewById(R.id.layoutAccessories).performClick();
        // The editor starts the screen for a result, so it is read from the started-for-result
        // queue.
        started = shadowOf(editor).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(AccessoriesActivity.class, started).setup().get();
        settle();
    }

    /** Waits for the face search behind its dialog. */
    static void settle() throws Exception {
        // Polls at most 300 times 20 ms, about six seconds, while the dialog shows; each idle runs
        // what the worker has posted to the main thread.
        for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs whatever was posted while the dialog was closing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView strip() {
        return screen.findViewById(R.id.stickersRecyclerView);
    }

    private void tapItem(int position) {
        View item = strip().getChildAt(position);
        // The item's centre in the strip's coordinates, e.g. left 0 and width 80 give x 40.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, which the strip takes as a tap on that
        // item; the child index matches the position only while the strip is unscrolled.
        strip().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        strip().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup stickers() {
        return screen.findViewById(R.id.stickersView);
    }

    /**
     * Stickers are counted from index 1 in these tests, since the view already holds one child
     * before any is added.
     */
    private ImageLayer layer(int i) {
        return (ImageLayer) stickers().getChildAt(i);
    }

    /**
     * One pixel stands for the whole picture, so art and sticker are compared at their centres.
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private int art(int resId) {
        return centre(BitmapFactory.decodeResource(screen.getResources(), resId));
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.sourceImageView)).getDrawable()).getBitmap();
    }

    @Test
    public void opensTheImageAtScreenWidthAndFindsTheFace() throws Exception {
        open(Pictures.face(400, 300));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof SpotsDialog);
        // 400 × 300 scaled to the 320 px screen width keeps the ratio: 300 × 320 / 400 = 240.
        assertEquals(320, shown().getWidth());
        assertEquals(240, shown().getHeight());
        // The sticker layer takes the shown image's size, so sticker coordinates are image
        // coordinates.
        assertEquals(320, stickers().getWidth());
        assertEquals(240, stickers().getHeight());
        click(R.id.hairLayout);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomLayout).getVisibility());
    }

    /** FaceTuneEditor opens no Accessories without a face, so the screen gets the intent it would send. */
    @Test
    public void withoutAFaceEveryCategorySaysSo() throws Exception {
        // Built straight from an intent, since the editor opens no Accessories on a picture
        // without a face.
        File file = Pictures.save(Pictures.plain(320, 240, Color.BLUE), new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.png"));
        screen = Robolectric.buildActivity(AccessoriesActivity.class, new Intent().putExtra("imagePath", file.getPath())).setup().get();
        settle();
        for (int id : new int[]{R.id.hairLayout, R.id.crownLayout, R.id.necklaceLayout, R.id.hairbandLayout, R.id.gogglesLayout, R.id.earRingsLayout}) {
            // Cleared on each pass so the latest toast belongs to this click.
            ShadowToast.reset();
            click(id);
            assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, screen.findViewById(R.id.bottomLayout).getVisibility());
        }
    }

    /** Face box left 100, top 200, width 150, height 180; the landmark points come from the dlib template. */
    @Test
    public void eachCategoryPlacesItsStickerFromTheFace() throws Exception {
        Bitmap picture = Pictures.plain(320, 480, Color.BLUE);
        Paint skin = new Paint();
        skin.setColor(Pictures.SKIN);
        // A skin block on blue is the face the search finds.
        new Canvas(picture).drawRect(100, 200, 251, 381, skin);
        open(picture);
        // category, its art, then left, top, width, height of each sticker it adds
        int[][] cases = {
                {R.id.hairLayout, AppConstants.hairStickers[1], 25, 80, 300, 300},
                {R.id.crownLayout, AppConstants.crownStickers[1], 77, 124, 180, 76},
                {R.id.hairbandLayout, AppConstants.hairbandStickers[1], 77, 124, 180, 76},
                // ear lobes (106, 304) and (244, 304)
                {R.id.necklaceLayout, AppConstants.necklaceStickers[1], 106, 381, 138, 193},
                // inner eye corners x 157 and 193, outer left corner y 272
                {R.id.gogglesLayout, AppConstants.gogglesStickers[1], 106, 238, 138, 69},
                // jaw (142, 369) below the left lobe: span 65
                {R.id.earRingsLayout, AppConstants.earRingStickers[1], 83, 285, 46, 65, 221, 283, 46, 65},
        };
        // Each row adds (length − 2) / 4 stickers: one for most categories, two for ear rings,
        // whose 10 values give (10 − 2) / 4 = 2.
        for (int[] c : cases) {
            int before = stickers().getChildCount();
            click(c[0]);
            assertTrue(strip().getAdapter() instanceof StickerAdapter);
            assertEquals(2, strip().getAdapter().getItemCount());
            tapItem(1);
            // Only the tapped item adds stickers, so the count grows by exactly that row's number.
            assertEquals(before + (c.length - 2) / 4, stickers().getChildCount());
            for (int i = 2; i < c.length; i += 4) {
                // New stickers follow the ones already there, in the row's order.
                ImageLayer sticker = layer(before + (i - 2) / 4);
                assertEquals(c[i], sticker.getLeft());
                assertEquals(c[i + 1], sticker.getTop());
                assertEquals(c[i + 2], sticker.getWidth());
                assertEquals(c[i + 3], sticker.getHeight());
                // The added sticker shows the category's second art, the one at position 1.
                assertEquals(art(c[1]), centre(sticker.getImageBitmap()));
            }
        }
    }

    @Test
    public void hairColourTintsTheHairSticker() throws Exception {
        open(Pictures.face(400, 300));
        click(R.id.hairLayout);
        // Before any hair sticker exists, this only toasts and leaves the sticker strip in place.
        click(R.id.HairColorLayout);
        assertEquals("select hair pattern first", ShadowToast.getTextOfLatestToast());
        assertTrue(strip().getAdapter() instanceof StickerAdapter);
        tapItem(0);
        click(R.id.HairColorLayout);
        assertTrue(strip().getAdapter() instanceof FilterColorAdapter);
        // Position 3 of the colour strip is ColorPalette.colors[3].
        tapItem(3);
        assertEquals(2, stickers().getChildCount());
        // The tint multiplies each channel: expected = hair channel × tint channel / 255.
        int hair = art(AppConstants.hairStickers[0]), tint = ColorPalette.colors[3];
        int tinted = centre(layer(1).getImageBitmap());
        assertNear(Color.red(hair) * Color.red(tint) / 255, Color.red(tinted));
        assertNear(Color.green(hair) * Color.green(tint) / 255, Color.green(tinted));
        // The blue expectation is one above the product, so it accepts one or two above it.
        assertNear(Color.blue(hair) * Color.blue(tint) / 255 + 1, Color.blue(tinted));
    }

    private static void assertNear(int expected, int actual) {
        // One unit either way absorbs rounding in the tint.
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) <= 1);
    }

    @Test
    public void closeKeepsSaveFlattensAndATapUnselects() throws Exception {
        open(Pictures.face(400, 300));
        int crown = art(AppConstants.crownStickers[0]);
        click(R.id.crownLayout);
        tapItem(0);
        ImageLayer sticker = layer(1);
        // The sticker's centre in the 320 × 240 image, used for both the layer and the shown
        // image.
        int x = sticker.getLeft() + sticker.getWidth() / 2, y = sticker.getTop() + sticker.getHeight() / 2;
        // A selected sticker carries a foreground.
        assertNotNull(sticker.getForeground());
        // Closing hides the bottom bar but keeps the sticker as a layer over the image.
        click(R.id.closeSticker);
        assertEquals(View.GONE, screen.findViewById(R.id.bottomLayout).getVisibility());
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The frame has the sticker view's 320 × 240 size, so x and y match.
        stickers().draw(new Canvas(frame));
        assertEquals(crown, frame.getPixel(x, y));
        // Before Save the crown is only in the layer, not in the shown bitmap.
        assertNotEquals(crown, shown().getPixel(x, y));
        click(R.id.crownLayout);
        tapItem(0);
        click(R.id.saveSticker);
        // Save draws the stickers into the shown bitmap, where the crown now appears.
        assertEquals(crown, shown().getPixel(x, y));
        // Both crowns stay as layers after Save, next to the first child.
        assertEquals(3, stickers().getChildCount());
        // A tap on the sticker view clears the foreground of every sticker.
        click(R.id.stickersView);
        assertNull(layer(1).getForeground());
        assertNull(layer(2).getForeground());
    }

    @Test
    public void doneReturnsTheImageWithItsStickers() throws Exception {
        open(Pictures.face(400, 300));
        click(R.id.gogglesLayout);
        tapItem(0);
        ImageLayer sticker = layer(1);
        int x = sticker.getLeft() + sticker.getWidth() / 2, y = sticker.getTop() + sticker.getHeight() / 2;
        click(R.id.ivAccessoriesDone);
        assertTrue(screen.isFinishing());
        // 400 is the result code the editor receives back.
        assertEquals(400, shadowOf(screen).getResultCode());
        Uri uri = shadowOf(screen).getResultIntent().getData();
        int goggles = art(AppConstants.gogglesStickers[0]);
        // The saved file has the shown image's size, so the sticker's centre is read at the same x
        // and y.
        assertEquals(goggles, BitmapFactory.decodeFile(uri.getPath()).getPixel(x, y));
        // Delivered as the result of the intent captured when the screen was opened.
        shadowOf(editor).receiveResult(started, 400, shadowOf(screen).getResultIntent());
        // Robolectric's MediaStore decodes no pixels, so the editor's view is checked by identity.
        ImageView view = editor.findViewById(R.id.editor_image_view);
        assertEquals(FaceTuneEditor.currentBitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        editor.findViewById(R.id.layoutAccessories).performClick();
        // The editor now opens Accessories on the returned file, so its path becomes the next
        // imagePath.
        assertEquals(uri.getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra("imagePath"));
    }
}
