// Stand-in for the sticker library (com.xiaopo.flying.sticker.Sticker): a sticker of a fixed size whose Matrix
// places and scales it in its StickerView.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Sticker {

    final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker onto the canvas, placed by its matrix. */
    public abstract void draw(Canvas canvas);

    /** The sticker's corners in view coordinates: left top, right top, left bottom, right bottom (x, y each). */
    float[] corners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = {x, y};
        if (!matrix.invert(inverse)) {
            return false;
        }
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
