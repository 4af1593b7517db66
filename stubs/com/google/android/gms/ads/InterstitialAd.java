// Stand-in for the ad service's full-screen ad (com.google.android.gms.ads.InterstitialAd). No ad
// service is built here: an ad never loads, isLoaded() is always false and show() does nothing,
// so callers take their "no ad" branch at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
