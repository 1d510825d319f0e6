package com.kossover.core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Bitmap compositing and rotation.
 */
public class BitmapUtils {

    /**
     * A new bitmap of the base's size: the base with the overlay drawn over it, scaled to the
     * base's bounds.
     */
    public static Bitmap overlayBitmaps(Bitmap base, Bitmap overlay) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(overlay, null, new Rect(0, 0, base.getWidth(), base.getHeight()), null);
        return result;
    }

    /**
     * @param recycleSource true to recycle the given bitmap once the rotated copy is made
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean recycleSource) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycleSource && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
