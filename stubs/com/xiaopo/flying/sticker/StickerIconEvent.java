// Stand-in for the sticker library (com.xiaopo.flying.sticker.StickerIconEvent): what touching an icon does.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
