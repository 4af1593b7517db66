// Stand-in for a zooming view that is drawn on (com.glowlabels.android.ImageViewTouchAndDraw),
// not served. In DrawMode.IMAGE touches pan and zoom as in imagezoom; in DrawMode.DRAW (the start)
// the view takes no touches itself, so a touch listener does the drawing.
package com.glowlabels.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewTouchAndDraw extends ImageViewTouchBase {

    public enum DrawMode {
        IMAGE, DRAW
    }

    private DrawMode drawMode = DrawMode.DRAW;

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return drawMode == DrawMode.IMAGE && super.onTouchEvent(event);
    }
}
