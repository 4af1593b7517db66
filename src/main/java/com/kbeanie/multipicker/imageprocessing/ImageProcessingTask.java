/*
 * Post-processes a list of picked images when run is called, after super.run. For each image it
 * resizes when both maximum dimensions are set, reads width, height and orientation when
 * readMetadata is set, and builds a small and a large thumbnail when generateThumbnails is set. It
 * then marks the image processed or not. The whole list then goes to the listener on the UI
 * thread. The public flags, listener and setMaxSize must be set before run.
 */
package com.kbeanie.multipicker.imageprocessing;

import android.content.Context;

import com.kbeanie.multipicker.api.listeners.ImageProcessingListener;
import com.kbeanie.multipicker.api.entities.PickedFile;
import com.kbeanie.multipicker.api.entities.PickedImage;
import com.kbeanie.multipicker.api.exceptions.ImageProcessingException;
import com.kbeanie.multipicker.utils.Logger;

import java.util.List;

public final class ImageProcessingTask extends BaseImageTask {
    private static final String TAG = "b";

    // Meta
    public boolean readMetadata;

    // Listener
    public ImageProcessingListener listener;

    // Thumbnailer
    public boolean generateThumbnails;

    // compression
    private int maxWidth = -1;
    /**
     * -1 means no limit; resizing happens only when setMaxSize has given both a value other than
     * -1.
     */
    private int maxHeight = -1;
    public int quality = 100;

    public ImageProcessingTask(Context context, List<PickedImage> pickedFiles, int quality) {
        super(context, pickedFiles, quality);
        this.quality = quality;
    }

    private PickedImage processImage(PickedImage pickedImage) throws ImageProcessingException {
        if (maxWidth != -1 && maxHeight != -1) {
            pickedImage = resizeImage(maxWidth, maxHeight, quality, pickedImage);
        }
        Logger.log(TAG, "postProcessImage: " + pickedImage.fileName);
        if (readMetadata) {
            // A non-numeric width or height throws NumberFormatException, which the broad catch
            // logs; the thumbnail step still runs.
            try {
                pickedImage.width = Integer.parseInt(readWidth(pickedImage.originalPath));
                pickedImage.height = Integer.parseInt(readHeight(pickedImage.originalPath));
                pickedImage.orientation = readOrientation(pickedImage.originalPath);
            } catch (Exception e) {
                Logger.log(TAG, "postProcessImage: Error generating metadata");
                e.printStackTrace();
            }
        }
        if (generateThumbnails) {
            pickedImage.thumbnailSmall = createThumbnail(pickedImage.originalPath, 1, quality);
            pickedImage.thumbnailLarge = createThumbnail(pickedImage.originalPath, 2, quality);
        }
        Logger.log(TAG, "postProcessImage: " + pickedImage);
        return pickedImage;
    }

    public final void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public final void run() {
        super.run();

        // Main
        for (PickedFile pickedFile : pickedFiles) {
            PickedImage pickedImage = (PickedImage) pickedFile;
            try {
                processImage(pickedImage);
                // Only an ImageProcessingException marks an image unprocessed; other exceptions
                // leave this loop.
                pickedImage.processed = true;
            } catch (ImageProcessingException e) {
                e.printStackTrace();
                pickedImage.processed = false;
            }
        }

        try {
            if (listener != null) {
                // If getContext() returns null, the NullPointerException is caught and the
                // listener is not called.
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onImageProcessed((List) pickedFiles);
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
