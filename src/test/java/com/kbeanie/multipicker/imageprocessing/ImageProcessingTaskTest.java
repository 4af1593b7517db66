/*
 * Runs ImageProcessingTask on a worker thread over an undecodable file and a 640x480 JPEG tagged
 * with a 270-degree EXIF rotation. It then drains the main looper and checks three things: the
 * listener ran once, on the UI thread, with both images; only the good image is processed, scaled
 * and read; and a lower quality writes a smaller copy.
 */
package com.kbeanie.multipicker.imageprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;

import com.kbeanie.multipicker.api.entities.PickedImage;
import com.qcamera.photolab.host.Pictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTaskTest {
    @Test
    public void badFileIsMarkedAndTheRestResizedAndReadThenReportedOnceOnTheUiThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File bad = new File(activity.getFilesDir(), "bad.jpg");
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        File good = Pictures.save(Pictures.plain(640, 480, Color.RED), new File(activity.getFilesDir(), "good.jpg"));
        ExifInterface exif = new ExifInterface(good.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        List<PickedImage> images = new ArrayList<>();
        for (File file : new File[]{bad, good}) {
            PickedImage image = new PickedImage();
            image.originalPath = file.getPath();
            images.add(image);
        }
        ImageProcessingTask task = new ImageProcessingTask(activity, images, 100);
        task.setMaxSize(100, 100);
        task.readMetadata = true;
        List<String> calls = new ArrayList<>();
        // Records the thread and the list size, so "ui 2" means one call on the main looper that
        // carried both images.
        task.listener = list -> calls.add((Looper.myLooper() == Looper.getMainLooper() ? "ui " : "worker ") + list.size());
        Thread worker = new Thread(task);
        worker.start();
        worker.join();
        // The result reaches the main looper as a post, so it must be idled before asserting;
        // without this, calls stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ui 2]", calls.toString());
        PickedImage b = images.get(0), g = images.get(1);
        // 640x480 fitted into 100x100 scales by min(100/640, 100/480) = 0.15625, giving 100x75;
        // 270 comes from the ROTATE_270 tag written above.
        assertEquals("false true 100x75 270", b.processed + " " + g.processed + " " + g.width + "x" + g.height + " " + g.orientation);

        // the copies are written at the quality the task was given
        long[] sizes = new long[2];
        for (int quality : new int[]{100, 10}) {
            PickedImage face = new PickedImage();
            // The face is saved again to the same path on each pass, so every run starts from a
            // fresh 640x480 original.
            face.originalPath = Pictures.save(Pictures.face(640, 480), new File(activity.getFilesDir(), "face.jpg")).getPath();
            task = new ImageProcessingTask(activity, Collections.singletonList(face), quality);
            task.setMaxSize(100, 100);
            task.run();
            // quality / 100 maps 100 to index 1 and 10 to index 0, so sizes[0] is the quality-10
            // copy that originalPath now points at.
            sizes[quality / 100] = new File(face.originalPath).length();
        }
        assertTrue(sizes[0] < sizes[1]);
    }
}
