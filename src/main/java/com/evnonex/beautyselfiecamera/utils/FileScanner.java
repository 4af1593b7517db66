package com.evnonex.beautyselfiecamera.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the media scanner to scan file again, e.g. so a deleted picture leaves the gallery.
 */
public final class FileScanner {

    public FileScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
