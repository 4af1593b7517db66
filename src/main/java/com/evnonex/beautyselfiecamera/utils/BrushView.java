package com.evnonex.beautyselfiecamera.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * PointBlurActivity's brush-size preview: while showPreview is set, a filled circle of brushStyle
 * centred in the view.
 */
public final class BrushView extends View {
    public boolean showPreview;
    public Paint brushStyle;
    private float brushDiameter;

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.brushStyle = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.brushStyle.setColor(Color.WHITE);
    }

    /**
     * size is the brush size, the circle's diameter in view pixels. Callers invalidate.
     */
    public void setBrushSize(float size) {
        this.brushDiameter = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.showPreview) {
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, this.brushDiameter / 2.0f, this.brushStyle);
        }
    }
}
