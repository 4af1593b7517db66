/*
 * Clears the gallery guard flag; the gallery tap posts this after 2000 ms, so taps inside that
 * window are ignored.
 */
package com.evnonex.beautyselfiecamera.selficam;

final class GalleryUnlockRunnable implements Runnable {

        final SelfiCamera activity;

        GalleryUnlockRunnable(SelfiCamera activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            activity.galleryPending = false;
        }
    }
