/*
 * Reacts to the interstitial ad closing. It opens the creations screen only when the activity's
 * pending code is 100, then loads a fresh ad so the next show has one ready.
 */
package com.evnonex.beautyselfiecamera.selficam;

import com.google.android.gms.ads.AdListener;

final class AdCloseListener extends AdListener {

        final SelfiCamera activity;


        AdCloseListener(SelfiCamera activity) {
            this.activity = activity;

        }

        @Override
        public final void onAdClosed() {
            if (activity.pendingCreationCode == 100) {
                activity.openMyCreation();
            }
            activity.interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }
