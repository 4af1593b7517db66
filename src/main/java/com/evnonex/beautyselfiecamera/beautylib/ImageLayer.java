/*
 * A layer whose main view is a lazily created ImageView. The setters and getImageBitmap pass
 * straight to that view, and ownerId is a string tag stored with the layer.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public final class ImageLayer extends LayerView {
    private ImageView imageView;
    private String ownerId;

    public ImageLayer(Context context, int x, int y, Bitmap bitmap, int borderAlpha) {
        super(context, x, y, bitmap, borderAlpha);
    }

    /**
     * Casts the drawable to BitmapDrawable, so this throws when the view holds another drawable
     * type or none at all.
     */
    public final Bitmap getImageBitmap() {
        return ((BitmapDrawable) this.imageView.getDrawable()).getBitmap();
    }

    @Override
    public final View getMainView() {
        // Created on the first call and reused after that, so the setters below need getMainView
        // to have run or imageView is null.
        if (this.imageView == null) {
            this.imageView = new ImageView(getContext());
        }
        return this.imageView;
    }

    public final String getOwnerId() {
        return this.ownerId;
    }

    public final void setImageBitmap(Bitmap bitmap) {
        this.imageView.setImageBitmap(bitmap);
    }

    public final void setImageDrawable(Drawable drawable) {
        this.imageView.setImageDrawable(drawable);
    }

    public final void setImageResource(int resId) {
        this.imageView.setImageResource(resId);
    }

    public final void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
