package com.evnonex.beautyselfiecamera.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * FaceTuneEditor's picture view, a plain ImageView; setImageBitmap(null) clears it.
 */
public final class TouchImageView extends ImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
