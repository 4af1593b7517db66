package com.evnonex.beautyselfiecamera.selficam;

import com.google.android.gms.ads.c_2;

/**
 * Opens My Creation when pendingCreationCode is 100, then requests a new ad so the next tap has
 * one loaded.
 */
final class AdCloseListener extends c_2 {

        final SelfiCamera appOpenAdCache;


        AdCloseListener(SelfiCamera appOpenAdCache) {
            this.appOpenAdCache = appOpenAdCache;

        }

        @Override
        public final void c() {
            if (appOpenAdCache.pendingCreationCode == 100) {
                appOpenAdCache.openMyCreation();
            }
            com.google.android.gms.ads.e_2 adRequest = new com.google.android.gms.ads.e_2.a_2().a();
            appOpenAdCache.interstitialAd.a(adRequest);
        }
    }
