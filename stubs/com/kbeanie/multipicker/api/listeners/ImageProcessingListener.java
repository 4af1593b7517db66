// Stand-in for the picker library's result callback (com.kbeanie.multipicker.api.listeners), not
// served. Called once on the UI thread with every image, processed or not.
package com.kbeanie.multipicker.api.listeners;

import com.kbeanie.multipicker.api.entities.PickedImage;

import java.util.List;

public interface ImageProcessingListener {
    void onImageProcessed(List<PickedImage> images);
}
