/*
 * Tests FaceTuneEditor: opening and scaling a picture, face detection, which tools open with or
 * without a face, taking tool results, the back dialog and a recreated screen. open() builds the
 * editor on a file, then detected() polls, sleeping and idling the main looper, until the
 * detection dialog closes. Tests then read faceBounds, faces and currentBitmap, static fields the
 * editor shares across instances. tap() clicks a tool and returns the intent it started, and the
 * other test classes reuse it to launch the tool screens themselves.
 */
package com.evnonex.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.evnonex.beautyselfiecamera.beautylib.AppConstants;
import com.evnonex.beautyselfiecamera.selficam.SelfiCamera;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FaceTuneEditorTest {
    /**
     * Holds each test's input pictures and is emptied after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.setUp(1);
    }

    static File picture(TemporaryFolder tmp, Bitmap bitmap) throws Exception {
        // nanoTime keeps the names distinct, since newFile fails on a name already in the folder.
        return Pictures.save(bitmap, tmp.newFile("in" + System.nanoTime() + ".png"));
    }

    /** Starts the editor on the file and waits until FaceDetectTask has closed its dialog. */
    static FaceTuneEditor open(File file) throws Exception {
        FaceTuneEditor editor = Robolectric.buildActivity(FaceTuneEditor.class,
                new Intent().putExtra("imagePath", file.getPath())).setup().get();
        detected();
        return editor;
    }

    static void detected() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; idling each round delivers what the
        // background detection posted back to the main thread.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog().isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    static Bitmap shown(FaceTuneEditor editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editor_image_view)).getDrawable()).getBitmap();
    }

    /** Taps the tool and returns the screen it started, or null. */
    static Intent tap(FaceTuneEditor editor, int id) {
        // Clearing toasts first means the latest toast, if any, came from this click.
        ShadowToast.reset();
        editor.findViewById(id).performClick();
        // Null when the click started nothing, as for a tool refused without a face.
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void openScalesSavesShowsAndFindsTheFace() throws Exception {
        FaceTuneEditor editor = open(picture(tmp, Pictures.face(640, 800)));
        Bitmap shown = shown(editor);
        // The view shows the very bitmap held in the static currentBitmap.
        assertSame(FaceTuneEditor.currentBitmap, shown);
        // A 640 by 800 picture is shown at 320 by 400, halved on both sides.
        assertEquals(320, shown.getWidth());
        assertEquals(400, shown.getHeight());
        // The whitening launch reveals the path of the editor's working copy; a width of 320 shows
        // the scaled image was written.
        String copy = tap(editor, R.id.layoutWhitten).getStringExtra("imagePath");
        assertTrue(copy.startsWith(AppConstants.SAVE_PATH));
        assertEquals(320, BitmapFactory.decodeFile(copy).getWidth());
        // the skin oval covers a quarter to three quarters of each side
        assertEquals(43, FaceTuneEditor.faces.size());
        // On 320 by 400, a quarter to three quarters is 80 to 240 across and 100 to 300 down, each
        // allowed 2 pixels either way.
        int[] expected = {80, 100, 240, 300};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], FaceTuneEditor.faceBounds[i], 2);
        }
        // faceRect's bottom edge holds the same value as faceBounds[3].
        assertEquals(FaceTuneEditor.faceBounds[3], FaceTuneEditor.faceRect.bottom);

        // the model is copied only while it is missing
        File model = new File(editor.getFilesDir(), "shape_detector.dat");
        assertTrue(model.exists());
        // Overwriting the model with other bytes and reopening checks that it is not copied again
        // once present.
        Files.write(model.toPath(), "kept".getBytes());
        open(picture(tmp, Pictures.plain(320, 400, Color.BLUE)));
        assertEquals("kept", new String(Files.readAllBytes(model.toPath())));
        // A plain blue picture has no face, and faces is emptied rather than keeping the previous
        // picture's 43.
        assertEquals(0, FaceTuneEditor.faces.size());

        File broken = tmp.newFile("broken.png");
        Files.write(broken.toPath(), "not an image".getBytes());
        editor = Robolectric.buildActivity(FaceTuneEditor.class,
                new Intent().putExtra("imagePath", broken.getPath())).setup().get();
        // An undecodable file gives this exact toast and closes the editor.
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void toolsThatNeedAFaceOpenOnlyWithOne() throws Exception {
        FaceTuneEditor faceless = open(picture(tmp, Pictures.plain(320, 400, Color.BLUE)));
        int[] gated = {R.id.layoutEyes, R.id.layoutLips, R.id.layoutBlush, R.id.layoutFoundation,
                R.id.layoutAccessories, R.id.layoutBlemish};
        for (int id : gated) {
            // Each face tool refuses on the blue picture: nothing starts and the face toast shows.
            assertNull(tap(faceless, id));
            assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        }
        int[] free = {R.id.layoutWhitten, R.id.layoutBlur, R.id.ivDone};
        // Whitening, point blur and done open without a face; done leads to ShapesActivity.
        Class<?>[] freeScreens = {WhittenTeethActivity.class, PointBlurActivity.class, ShapesActivity.class};
        for (int i = 0; i < free.length; i++) {
            assertEquals(freeScreens[i].getName(), tap(faceless, free[i]).getComponent().getClassName());
        }

        FaceTuneEditor face = open(picture(tmp, Pictures.face(320, 400)));
        Class<?>[] screens = {EyeColorActivity.class, LipColorActivity.class, LipColorActivity.class,
                LipColorActivity.class, AccessoriesActivity.class, BlemishActivity.class};
        // Lips, blush and foundation share LipColorActivity and differ only by the ColorTarget in
        // "isBlushChecked"; the other three screens get null there.
        Object[] targets = {null, FaceTuneEditor.ColorTarget.LIPCOLOR, FaceTuneEditor.ColorTarget.BLUSH,
                FaceTuneEditor.ColorTarget.FOUNDATION, null, null};
        // Every tool is given the same working-copy path that the whitening launch reveals.
        String path = tap(face, R.id.layoutWhitten).getStringExtra("imagePath");
        for (int i = 0; i < gated.length; i++) {
            Intent started = tap(face, gated[i]);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(path, started.getStringExtra("imagePath"));
            assertEquals(targets[i], started.getSerializableExtra("isBlushChecked"));
        }
    }

    @Test
    public void toolResultsReplaceTheImageAndZeroKeepsIt() throws Exception {
        FaceTuneEditor editor = open(picture(tmp, Pictures.face(320, 400)));
        // Each of these codes is taken as a result carrying a new image.
        int[] codes = {100, 200, 300, 400, 500};
        File result = null;
        for (int i = 0; i < codes.length; i++) {
            // Width 50 + i and colour Color.RED + i make each round's image distinct; for i = 2
            // the pixel is 0xFFFF0002, red with blue 2.
            result = picture(tmp, Pictures.plain(50 + i, 40, Color.RED + i));
            shadowOf(editor).receiveResult(tap(editor, R.id.layoutLips), codes[i],
                    new Intent().setData(Uri.fromFile(result)));
            assertEquals(50 + i, shown(editor).getWidth());
            assertEquals(Color.RED + i, shown(editor).getPixel(5, 5));
        }
        // The editor's path now follows the last result, so the next tool opens that file.
        assertEquals(result.getPath(), tap(editor, R.id.layoutBlur).getStringExtra("imagePath"));
        Bitmap before = shown(editor);
        // Code 0 with no data leaves the shown bitmap in place and does not recycle it.
        shadowOf(editor).receiveResult(tap(editor, R.id.layoutLips), 0, null);
        assertSame(before, shown(editor));
        assertFalse(before.isRecycled());
    }

    @Test
    public void backAsksBeforeDiscarding() throws Exception {
        FaceTuneEditor editor = open(picture(tmp, Pictures.face(320, 400)));
        editor.onBackPressed();
        // The positive button only closes the dialog: the editor stays open and starts nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());

        editor.onBackPressed();
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Go Back", discard.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button, labelled "Go Back", leaves for SelfiCamera and finishes the editor.
        discard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelfiCamera.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aRecreatedEditorKeepsOnlyItsOwnFace() throws Exception {
        File file = picture(tmp, Pictures.face(320, 400));
        // the first screen's detection still runs when the second screen starts
        CountDownLatch gate = new CountDownLatch(1);
        // AsyncTask's serial executor runs one task at a time, so this waiting task holds back
        // everything queued behind it until the latch opens or five seconds pass.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        Intent intent = new Intent().putExtra("imagePath", file.getPath());
        // Both editors are only created, not started or resumed, on the same file.
        Robolectric.buildActivity(FaceTuneEditor.class, intent).create();
        Robolectric.buildActivity(FaceTuneEditor.class, intent).create();
        gate.countDown();
        detected();
        // Still 43, the count one open gives, not twice that: the two detections did not add up.
        assertEquals(43, FaceTuneEditor.faces.size());
    }
}
