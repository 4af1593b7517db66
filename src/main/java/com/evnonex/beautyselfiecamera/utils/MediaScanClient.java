package com.evnonex.beautyselfiecamera.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scans one file once connection connects, then disconnects. The caller creates connection with
 * this client and calls connect().
 */
public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    public MediaScannerConnection connection;
    private final String path;

    public MediaScanClient(String path) {
        this.path = path;
    }

    @Override
    public void onMediaScannerConnected() {
        this.connection.scanFile(this.path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        this.connection.disconnect();
    }
}
