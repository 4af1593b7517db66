// Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView). No ad service is
// built here: the view stays empty and loadAd does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ads never load here. */
    public void loadAd(AdRequest adRequest) {
    }
}
