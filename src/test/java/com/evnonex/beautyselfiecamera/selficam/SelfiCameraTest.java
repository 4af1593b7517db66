/*
 * Robolectric tests of the camera screen. They cover which camera and sizes it opens, filter
 * thumbnails, the timer countdown, capture through autofocus to the preview screen, frame strips,
 * switch and gallery guards, the exit sheet, and permission request codes. start sets the camera
 * count and granted permissions, builds the activity through setup and runs 100 ms so layout
 * happens; tests then drive it with click, which always runs one frame after the tap. The camera,
 * renderer and filter are read by reflection from cameraHolder and gpuImage. Choreographer frames
 * are paused and stepped by idle, so timed fades and countdowns follow the simulated clock.
 */
package com.evnonex.beautyselfiecamera.selficam;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evnonex.beautyeditor.MyCreationActivity;
import com.qcamera.photolab.R;
import com.qcamera.photolab.host.CameraDevice;
import com.qcamera.photolab.host.Device;
import com.qcamera.photolab.host.Pictures;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.Rotation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The camera screen's jobs from its start, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SelfiCameraTest {
    /**
     * Kept so tests can pause, resume or destroy the screen that start built.
     */
    private ActivityController<SelfiCamera> controller;

    @Before
    public void reset() {
        // The field is static, so a value left by an earlier test, for instance after a switch,
        // would otherwise carry over.
        ReflectionHelpers.setStaticField(SelfiCamera.class, "cameraFacing", 0);
        // frames follow the clock, so the countdown's 1 s fades take 1 s
        ShadowChoreographer.setPaused(true);
    }

    private SelfiCamera start(int cameras, String... granted) {
        // Set before the activity is built, because the screen opens a camera during setup.
        Device.setUp(cameras);
        // granted may be empty. start(2) grants nothing, and the screen then asks for the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        controller = Robolectric.buildActivity(SelfiCamera.class).setup();
        idle(100); // the first frame lays the screen out
        return controller.get();
    }

    private SelfiCamera start() {
        return start(2, CAMERA, WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the screen for ms (at least one frame), a frame at a time: view animations step once a frame. */
    private static void idle(long ms) {
        // One frame period plus 1 ms, so every step covers at least one frame.
        long frame = ShadowChoreographer.getFrameDelay().toMillis() + 1;
        // Steps one frame at a time until ms has passed; ms 0 still runs one frame. With a 16 ms
        // delay, for example, 100 ms runs as 17, 17, 17, 17, 17 and 15.
        for (long left = Math.max(ms, frame); left > 0; left -= frame) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(frame, left)));
        }
    }

    private static void click(SelfiCamera a, int id) {
        a.findViewById(id).performClick();
        // One frame so the tap's posted work and the first animation step run.
        idle(0);
    }

    private static Camera camera(SelfiCamera a) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(a, "cameraHolder"), "camera");
    }

    private static <T> T gpu(SelfiCamera a, String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(a, "gpuImage"), field);
    }

    private static String text(SelfiCamera a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the autofocus the capture asks for finish, so the picture is taken. */
    private static Intent focus(SelfiCamera a) {
        // Fails if no autofocus was requested. The request is what tells a taken picture apart
        // from a timer still counting.
        assertTrue(shadowOf(camera(a)).hasRequestedAutoFocus());
        shadowOf(camera(a)).invokeAutoFocusCallback(true, camera(a));
        idle(0);
        // Null when nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Checks the screen asked for code and takes the system's request screen off the started list. */
    private static void asked(SelfiCamera a, int code) {
        assertEquals(code, shadowOf(a).getLastRequestedPermission().requestCode);
        // The system's prompt is recorded as a started activity. Taking it off keeps later
        // getNextStartedActivity checks on the screen's own intents.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void openShowsFrontCameraWithDefaultFilterAndThumbnails() {
        SelfiCamera a = start();
        Camera.Parameters p = camera(a).getParameters();
        // Robolectric's camera lists previews 320x240, 640x480 and pictures up to 800x600
        assertEquals(640, p.getPreviewSize().width);
        assertEquals(800, p.getPictureSize().width);
        // With two cameras the first one opened is id 1, and its renderer is turned 270 degrees.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        GPUImageRenderer renderer = gpu(a, "mRenderer");
        assertEquals(Rotation.ROTATION_270, renderer.getRotation());
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, a.glSurfaceView.getRenderMode());
        // Exactly the base GPUImageFilter class, not a subclass: the Default entry.
        assertSame(GPUImageFilter.class, gpu(a, "mFilter").getClass());
        assertEquals("Default", text(a, R.id.filter_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.filter_name).getVisibility());
        // 17 thumbnails. thumbnailTap relies on their view ids being 0 to 16.
        assertEquals(17, ((ViewGroup) a.findViewById(R.id.effects_gallery)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_switch_camera).getVisibility());
    }

    @Test
    public void theOrientationListenerStopsWithTheScreen() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer for the screen's orientation listener to register on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void openWithOneCameraHidesSwitch() {
        SelfiCamera a = start(1, CAMERA, WRITE_EXTERNAL_STORAGE);
        assertEquals(View.GONE, a.findViewById(R.id.img_switch_camera).getVisibility());
        // With one camera, id 0 is opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void thumbnailTapShowsNameMarksItAndSetsItsFilter() {
        SelfiCamera a = start();
        // Two thumbnails in turn, so the second tap must also clear the first one's mark.
        for (int i : new int[]{7, 3}) {
            click(a, i);
            assertEquals(a.filterNames[i], text(a, R.id.filter_name));
            for (int j = 0; j < 17; j++) {
                // The selected thumbnail has a white background and every other one a black
                // background.
                assertEquals(j == i ? Color.WHITE : Color.BLACK,
                        ((ColorDrawable) a.findViewById(j).getBackground()).getColor());
            }
            Object[] expected = new Object[1];
            // The expected filter comes from the same FilterLoader, and only classes are compared.
            // The callback has to run before loadFilter returns, or expected[0] stays null.
            FilterLoader.loadFilter(i, a, f -> expected[0] = f);
            assertSame(expected[0].getClass(), gpu(a, "mFilter").getClass());
        }
    }

    @Test
    public void timerShowsBarAndTakesPictureAfterItsSeconds() {
        SelfiCamera a = start();
        CameraDevice.scene = Pictures.plain(64, 48, Color.RED);
        click(a, R.id.ivTimer);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bar1).getVisibility());
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(3);
        assertEquals("3", text(a, R.id.time_set));
        assertEquals("3", text(a, R.id.tvTimerCount));
        click(a, R.id.button_capture);
        // At 2.9 s after the tap no autofocus has been asked for; by 3 s it has.
        idle(2900);
        assertFalse(shadowOf(camera(a)).hasRequestedAutoFocus());
        idle(100);
        assertEquals(PreviewActivity.class.getName(), focus(a).getComponent().getClassName());
    }

    @Test
    public void captureSavesThePictureAndOpensPreview() {
        SelfiCamera a = start();
        CameraDevice.scene = Pictures.plain(640, 480, Color.rgb(200, 40, 40));
        // Thumbnail 5, so the filterPos extra can be checked.
        click(a, 5);
        click(a, R.id.button_capture);
        Intent preview = focus(a);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(preview.getStringExtra("file_cap"));
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
        int c = saved.getPixel(320, 240);
        // Allows a small drift from compression on the red and green channels of the middle pixel.
        assertTrue(Math.abs(Color.red(c) - 200) < 8 && Math.abs(Color.green(c) - 40) < 8);
        assertEquals(0, preview.getIntExtra("flag", -1));
        assertEquals(1, preview.getIntExtra("cameraId", -1));
        assertEquals(5, preview.getIntExtra("filterPos", -1));
        // These are the extras PreviewActivityTest.openCapture imitates.
        assertEquals(0, preview.getIntExtra("rotation", -1));
    }

    @Test
    public void rectangleShowsSizedStripsAndSquareHidesThem() {
        SelfiCamera a = start();
        View root = a.findViewById(R.id.rl), top = a.findViewById(R.id.strip1), bottom = a.findViewById(R.id.strip2);
        click(a, R.id.rectangle);
        // Each strip is half the space left above and below a width-sized square. A 320x470 root,
        // for example, gives (470 - 320) / 2 = 75.
        int strip = (root.getHeight() - root.getWidth()) / 2;
        assertTrue(strip > 0);
        assertEquals(strip, top.getLayoutParams().height);
        assertEquals(strip, bottom.getLayoutParams().height);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        click(a, R.id.square);
        // Square hides the strips as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, top.getVisibility());
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        click(a, R.id.rectangle);
        CameraDevice.scene = Pictures.plain(64, 48, Color.RED);
        click(a, R.id.button_capture);
        // After rectangle the capture passes flag 1; the capture test above shows 0 without it.
        assertEquals(1, focus(a).getIntExtra("flag", -1));
    }

    @Test
    public void switchOpensTheOtherCameraAtMostEvery2500ms() {
        SelfiCamera a = start();
        idle(2500); // the device has been up longer than the guard
        Camera front = camera(a);
        // The first switch goes through: the first camera is released, id 0 opens, and the
        // renderer turns to 90 degrees.
        click(a, R.id.img_switch_camera);
        Camera back = camera(a);
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Rotation.ROTATION_90, ((GPUImageRenderer) gpu(a, "mRenderer")).getRotation());
        idle(2000);
        // 2000 ms after the accepted switch the tap is ignored, and the camera object stays the
        // same.
        click(a, R.id.img_switch_camera);
        assertSame(back, camera(a));
        idle(500);
        // 2500 ms after the accepted switch it works again. The ignored tap did not restart the
        // wait.
        click(a, R.id.img_switch_camera);
        assertNotSame(back, camera(a));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void galleryOpensPreviewWithoutExtrasOncePer2s() {
        SelfiCamera a = start();
        click(a, R.id.ivGallery);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), gallery.getComponent().getClassName());
        // No extras put the preview into gallery mode (see PreviewActivityTest.pick).
        assertNull(gallery.getExtras());
        idle(1900);
        click(a, R.id.ivGallery);
        // 1900 ms later a second tap starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(100);
        click(a, R.id.ivGallery);
        // At 2000 ms the gallery opens again.
        assertEquals(PreviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myCreationOpensTheCreationList() {
        SelfiCamera a = start();
        click(a, R.id.ivMyCreation);
        assertEquals(MyCreationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsExitSheetWhereCancelStaysAndExitCloses() {
        SelfiCamera a = start();
        click(a, R.id.ivBack);
        // The sheet is found by its tag in the support fragment manager.
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ExitBottomSheet");
        assertTrue(sheet.getDialog().isShowing());
        sheet.getDialog().findViewById(R.id.btnCancel).performClick();
        // One frame so the dismissal removes the fragment.
        idle(0);
        assertFalse(a.isFinishing());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("ExitBottomSheet"));
        click(a, R.id.ivBack);
        sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ExitBottomSheet");
        // Exit finishes the screen at once.
        sheet.getDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void previewIsThe4to3SizeNearest480AndPictureTheWidest4to3UpTo1280() {
        SelfiCamera a = start();
        // startPreview(1) runs the size choice again on the lists set just before it.
        SelfiCamera.CameraSession session = ReflectionHelpers.getField(a, "cameraHolder");
        String[][] cases = {
                // preview sizes, picture sizes, chosen preview, chosen picture
                {"1280x720,800x600,320x240,720x540", "1600x1200,1280x960,1280x720,640x480", "720x540", "1280x960"},
                {"1280x720,854x480,640x360", "1920x1080,1280x720", "854x480", "1920x1080"},
        };
        for (String[] c : cases) {
            Camera.Parameters p = camera(a).getParameters();
            p.set("preview-size-values", c[0]);
            p.set("picture-size-values", c[1]);
            session.startPreview(1);
            p = camera(a).getParameters();
            assertEquals(c[2], p.getPreviewSize().width + "x" + p.getPreviewSize().height);
            assertEquals(c[3], p.getPictureSize().width + "x" + p.getPictureSize().height);
        }
    }

    @Test
    public void countdownShowsSecondsLeftAndResumesAfterPause() {
        SelfiCamera a = start();
        CameraDevice.scene = Pictures.plain(64, 48, Color.RED);
        click(a, R.id.ivTimer);
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(4);
        click(a, R.id.button_capture);
        // The countdown starts at the chosen 4 seconds.
        assertEquals("4", text(a, R.id.time_set));
        idle(1500);
        // After 1.5 s, 3 seconds are left.
        assertEquals("3", text(a, R.id.time_set));
        controller.pause();
        // While paused, 5 s pass and no picture is taken.
        idle(5000);
        assertFalse(shadowOf(camera(a)).hasRequestedAutoFocus());
        controller.resume();
        idle(0);
        // the seconds left at the pause show again and the picture comes after them
        int left = Integer.parseInt(text(a, R.id.time_set));
        // Either 2 or 3, depending on where within the second the pause fell.
        assertTrue(left == 2 || left == 3);
        // 100 ms short of the remaining seconds there is still no picture.
        idle(left * 1000 - 100);
        assertFalse(shadowOf(camera(a)).hasRequestedAutoFocus());
        idle(100);
        assertEquals(PreviewActivity.class.getName(), focus(a).getComponent().getClassName());
        idle(500);
        // Half a second after the picture the countdown label is empty.
        assertEquals("", text(a, R.id.time_set));
    }

    @Test
    public void permissionCodes() {
        // 111 camera: denial closes the screen
        SelfiCamera a = start(2);
        asked(a, 111);
        // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED.
        a.onRequestPermissionsResult(111, new String[]{CAMERA}, new int[]{-1});
        assertTrue(a.isFinishing());
        // 100 gallery: asks for storage, opens the gallery preview on grant
        a = start(2, CAMERA);
        click(a, R.id.ivGallery);
        asked(a, 100);
        a.onRequestPermissionsResult(100, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // The gallery preview starts, with no extras.
        assertNull(shadowOf(a).getNextStartedActivity().getExtras());
        // 110 capture: asks for storage, saves on grant; denial closes
        for (int result : new int[]{0, -1}) {
            a = start(2, CAMERA);
            CameraDevice.scene = Pictures.plain(64, 48, Color.BLUE);
            click(a, R.id.button_capture);
            // The picture is taken first, and only then is storage requested.
            focus(a);
            assertEquals(110, shadowOf(a).getLastRequestedPermission().requestCode);
            a.onRequestPermissionsResult(110, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{result});
            Intent preview = shadowOf(a).getNextStartedActivity();
            // On grant a preview starts with a file_cap that decodes. On denial either nothing
            // starts or its file does not decode.
            assertEquals(result == 0, preview != null && BitmapFactory.decodeFile(preview.getStringExtra("file_cap")) != null);
            // Denial finishes the screen; a grant leaves it open.
            assertEquals(result != 0, a.isFinishing());
        }
    }
}
