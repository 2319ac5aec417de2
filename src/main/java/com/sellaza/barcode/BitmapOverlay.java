/*
 * Overlay graphic that paints one stored bitmap over the whole canvas; the null source rect draws
 * the full bitmap, stretched to canvas width and height regardless of aspect ratio.
 */
package com.sellaza.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class BitmapOverlay extends GraphicOverlay.Graphic {

    private final Bitmap bitmap;

    public BitmapOverlay(GraphicOverlay overlay, Bitmap bitmap) {
        super(overlay);
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
    }
}
