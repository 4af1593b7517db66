package com.evnonex.beautyselfiecamera.selficam;

import com.google.android.gms.ads.AdListener;

/**
 * Opens My Creation when pendingCreationCode is 100, then requests a new ad so the next tap has
 * one loaded.
 */
final class AdCloseListener extends AdListener {

        final SelfiCamera appOpenAdCache;


        AdCloseListener(SelfiCamera appOpenAdCache) {
            this.appOpenAdCache = appOpenAdCache;

        }

        @Override
        public final void onAdClosed() {
            if (appOpenAdCache.pendingCreationCode == 100) {
                appOpenAdCache.openMyCreation();
            }
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            appOpenAdCache.interstitialAd.loadAd(adRequest);
        }
    }
