/*
 * Robolectric tests of the preview screen in its two modes. It shows a camera capture described by
 * the intent's extras, or, when started without extras, asks the gallery for an image. Test
 * pictures come from scene, and look reduces a bitmap to its size and the colours of its four
 * corners, so rotation, mirroring and cropping appear as a short string. Results are read from the
 * shown bitmap, from the saved file, and from the files handed to the editor and the save screen.
 */
package com.evnonex.beautyselfiecamera.selficam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import com.evnonex.beautyeditor.FaceTuneEditor;
import com.evnonex.beautyeditor.SaveActivity;
import com.qcamera.photolab.R;
import com.qcamera.photolab.host.CameraDevice;
import com.qcamera.photolab.host.Device;
import com.qcamera.photolab.host.Pictures;

import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * The app's files directory, where the test pictures are written.
     */
    private final File folder = RuntimeEnvironment.getApplication().getFilesDir();

    @Before
    public void setUp() {
        Device.setUp(2);
        // Granted before each screen is built, so no test meets a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** 40x30 (or scaled), blue with a red top-left quarter. */
    private static Bitmap scene(int width, int height) {
        // Drawn at 40x30 first, then scaled without filtering, so the red area stays exactly the
        // top-left quarter at any size. At 640x480, for example, it is 320x240.
        Bitmap bitmap = Pictures.plain(40, 30, Color.BLUE);
        new Canvas(bitmap).drawBitmap(Pictures.plain(20, 15, Color.RED), 0, 0, null);
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /** Size and colour of the corners top-left, top-right, bottom-left, bottom-right: "30x40 BRBB". */
    private static String look(Bitmap b) {
        String s = b.getWidth() + "x" + b.getHeight() + " ";
        // Samples 2 px in from each corner, away from edges that scaling or compression may
        // soften.
        for (int[] p : new int[][]{{2, 2}, {b.getWidth() - 3, 2}, {2, b.getHeight() - 3}, {b.getWidth() - 3, b.getHeight() - 3}}) {
            // R when the red channel is above 128, otherwise B. The unturned scene gives "40x30
            // RBBB".
            s += Color.red(b.getPixel(p[0], p[1])) > 128 ? "R" : "B";
        }
        return s;
    }

    private static Bitmap shown(PreviewActivity preview) {
        // Reads the screen's imageView field and assumes it holds a BitmapDrawable.
        return ((BitmapDrawable) preview.imageView.getDrawable()).getBitmap();
    }

    /** The back camera's capture, with the extras SelfiCamera.openPreview gives. */
    private PreviewActivity openCapture(int rotation) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("file_cap", Pictures.save(scene(40, 30), new File(folder, "cap.jpg")).getPath())
                .putExtra("flag", 0).putExtra("rotation", rotation).putExtra("cameraId", 0).putExtra("filterPos", 0);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /** Opens the gallery preview and answers its picker with the file (null: cancel); waits for the task. */
    private static PreviewActivity pick(File file) throws Exception {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // In gallery mode the screen starts its picker for result as soon as it is set up; the
        // test answers that request directly.
        Intent picker = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", picker.getAction() + " " + picker.getType());
        // A cancel sends RESULT_CANCELED with an intent that carries no data.
        shadowOf(preview).receiveResult(picker, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().setData(file == null ? null : Uri.fromFile(file)));
        // Sleeps 20 ms of real time and drains the main looper, up to 100 times (about 2 s), until
        // an image shows or the screen finishes.
        for (int i = 0; i < 100 && preview.imageView.getDrawable() == null && !preview.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return preview;
    }

    @Test
    public void captureIsShownUprightMirroredCroppedFilteredAndSaved() {
        ReflectionHelpers.setStaticField(SelfiCamera.class, "cameraFacing", 0);  // two cameras: the front one
        // Device orientation 0 leaves only the sensor's angle to turn the picture.
        ReflectionHelpers.setStaticField(SelfiCamera.class, "deviceOrientation", 0);
        // The picture the simulated camera returns for the capture.
        CameraDevice.scene = scene(40, 30);
        SelfiCamera selfiCamera = Robolectric.buildActivity(SelfiCamera.class).setup().get();
        selfiCamera.findViewById(7).performClick();  // INKWELL
        // The rectangle choice makes the preview crop to the middle square, hence 30x30 below.
        selfiCamera.findViewById(R.id.rectangle).performClick();
        selfiCamera.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(selfiCamera, "cameraHolder"), "camera");
        // The capture waits for autofocus. Reporting success lets it take the picture and start
        // the preview.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // Built from the intent SelfiCamera started, so the extras are exactly those the camera
        // sets.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(selfiCamera).getNextStartedActivity()).setup().get();
        // front sensor at 270 degrees: turned a quarter left, then mirrored; the middle square
        assertEquals("30x30 BBBR", look(shown(preview)));
        // gpuImage's private mFilter shows that thumbnail 7 reached the preview as a grayscale
        // filter.
        assertTrue(ReflectionHelpers.getField(preview.gpuImage, "mFilter") instanceof GPUImageGrayscaleFilter);
        // The saved file holds the same turned, mirrored and cropped image.
        assertEquals("30x30 BBBR", look(BitmapFactory.decodeFile(preview.savedPath)));
    }

    @Test
    public void backCameraTurnsBySensorAndDeviceAngleRoundedToQuarters() throws Exception {
        // A device angle of 100 rounds to 90. Together with the sensor's 90 this is a half turn,
        // so red moves to the bottom-right and the size stays 40x30.
        assertEquals("40x30 BBBR", look(shown(openCapture(100))));  // 90 + 90
    }

    @Test
    public void galleryPickIsResizedToTheScreenAndShownUpright() throws Exception {
        File file = Pictures.save(scene(640, 480), new File(folder, "pick.jpg"));
        // Tags the file for a quarter turn clockwise, which moves the red corner from top-left to
        // top-right.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Turned upright, 640x480 becomes 480x640, and it is shown halved at 240x320.
        assertEquals("240x320 BRBB", look(shown(pick(file))));  // screen 320x470
    }

    @Test
    public void cancelledOrUndecodablePickReturnsToTheCamera() throws Exception {
        // Cancelling the picker closes the screen.
        assertTrue(pick(null).isFinishing());
        File junk = new File(folder, "junk.jpg");
        // Three bytes that no image decoder accepts.
        Files.write(junk.toPath(), new byte[]{1, 2, 3});
        assertTrue(pick(junk).isFinishing());
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOpensTheEditorOnTheShownImage() throws Exception {
        PreviewActivity preview = openCapture(0);
        preview.findViewById(R.id.btnPreviewEdit).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(FaceTuneEditor.class.getName(), edit.getComponent().getClassName());
        // The editor receives, through imagePath, a file of the shown image, which is still 30x40
        // with red at the top-left.
        assertEquals("30x40 BRBB", look(BitmapFactory.decodeFile(edit.getStringExtra("imagePath"))));
    }

    @Test
    public void saveOpensTheSaveScreenOnTheShownImage() throws Exception {
        PreviewActivity preview = openCapture(0);
        preview.findViewById(R.id.btnPreviewSave).performClick();
        Intent save = shadowOf(preview).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        // The save screen receives the same image through path.
        assertEquals("30x40 BRBB", look(BitmapFactory.decodeFile(save.getStringExtra("path"))));
    }

    @Test
    public void backReturnsToTheCamera() throws Exception {
        PreviewActivity preview = openCapture(0);
        preview.findViewById(R.id.btnPreviewBack).performClick();
        assertTrue(preview.isFinishing());
    }
}
