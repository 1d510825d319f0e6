// Stand-in for the sticker library (com.xiaopo.flying.sticker.BitmapStickerIcon): an icon drawn on a corner of the
// current sticker (gravity 0 left top, 1 right top, 2 left bottom, 3 right bottom) with the event its touch runs.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {

    final Drawable drawable;
    final int gravity;
    StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    private float[] centre(Sticker sticker) {
        float[] corners = sticker.corners();
        return new float[]{corners[gravity * 2], corners[gravity * 2 + 1]};
    }

    private int radius() {
        return Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 2;
    }

    void draw(Canvas canvas, Sticker sticker) {
        float[] centre = centre(sticker);
        drawable.setBounds((int) centre[0] - radius(), (int) centre[1] - radius(),
                (int) centre[0] + radius(), (int) centre[1] + radius());
        drawable.draw(canvas);
    }

    boolean isHit(Sticker sticker, float x, float y) {
        float[] centre = centre(sticker);
        return Math.hypot(x - centre[0], y - centre[1]) <= radius();
    }
}
