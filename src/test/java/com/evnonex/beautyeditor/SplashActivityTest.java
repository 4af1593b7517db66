/*
 * Robolectric tests of the splash screen. When camera and storage permission are already granted,
 * it reveals its four images one after another, then starts the camera screen and finishes.
 * Without those permissions it asks for both and shows nothing. It starts the same sequence only
 * after permission is granted and the screen is resumed. The play helper samples the images'
 * visibility every 100 ms of looper time and records each change, so a whole sequence is compared
 * as one string.
 */
package com.evnonex.beautyeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.evnonex.beautyselfiecamera.selficam.SelfiCamera;
import com.qcamera.photolab.R;
import com.qcamera.photolab.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Order matters: the second test compares this array, element by element, with the request the
     * screen made.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        // The argument is the number of cameras, as SelfiCameraTest.start passes it.
        Device.setUp(2);
        ShadowChoreographer.setPaused(true);  // frames follow the clock, so each fade-in takes its time
    }

    /** Which of the four images show ("1100"), at each change, over 10 s or until a screen starts. */
    private static String play(SplashActivity splash) {
        // seen collects each distinct state in order, and last holds the latest one recorded.
        // Since last starts empty, the first four-character sample is always recorded.
        String seen = "", last = "";
        // At most 100 steps of 100 ms, which is 10 s. The loop stops early once another activity
        // has started. peekNextStartedActivity leaves that intent in place for assertCameraOpened
        // to take.
        for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            String now = "";
            for (int id : new int[]{R.id.ivImg1, R.id.ivImg2, R.id.ivImg3, R.id.ivImg4}) {
                // One character per image, in the order ivImg1 to ivImg4: e.g. "1100" when only
                // the first two are visible.
                now += splash.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            // Only changes are kept: samples 1000, 1000, 1100 give "1000 1100 ".
            if (!now.equals(last)) {
                seen += (last = now) + " ";
            }
            // Advances the main looper's clock. With the choreographer paused, this also runs the
            // fade frames that fall due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // trim drops the space that follows the last state.
        return seen.trim();
    }

    private static void assertCameraOpened(SplashActivity splash) {
        // getNextStartedActivity takes the intent that play only peeked at.
        assertEquals(SelfiCamera.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedFadesInFourImagesThenOpensCamera() {
        // Granted before the activity is built, so the screen finds the permissions already held
        // when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("1000 1100 1110 1111", play(splash));
        assertCameraOpened(splash);
    }

    @Test
    public void notGrantedAsksAndWaitsUntilGrantedAndResumed() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertArrayEquals(PERMISSIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        shadowOf(splash).clearNextStartedActivities();  // the system's permission prompt
        // Over the full 10 s no image becomes visible.
        assertEquals("0000", play(splash));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The grant alone is followed by a pause and resume; only after that does the sequence
        // run.
        controller.pause().resume();
        assertEquals("1000 1100 1110 1111", play(splash));
        assertCameraOpened(splash);
    }
}
