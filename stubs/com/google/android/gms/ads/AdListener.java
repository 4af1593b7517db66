// Stand-in for the ad service's callback class (com.google.android.gms.ads.AdListener). Only the
// close callback is kept; the stand-in InterstitialAd never shows an ad, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called after a shown ad is closed. */
    public void onAdClosed() {
    }
}
