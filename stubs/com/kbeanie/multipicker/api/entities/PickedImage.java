// Stand-in for the picker library's picked image (com.kbeanie.multipicker.api.entities.PickedImage),
// which is not served: the fields ImageProcessingTask fills in.
package com.kbeanie.multipicker.api.entities;

public class PickedImage extends PickedFile {
    public int width;
    public int height;
    /** Degrees clockwise from EXIF: 0, 90, 180 or 270. */
    public int orientation;
    public String thumbnailSmall;
    public String thumbnailLarge;
    public boolean processed;

    @Override
    public String toString() {
        return "PickedImage{originalPath=" + originalPath + ", width=" + width + ", height=" + height
                + ", orientation=" + orientation + ", thumbnailSmall=" + thumbnailSmall
                + ", thumbnailLarge=" + thumbnailLarge + ", processed=" + processed + "}";
    }
}
