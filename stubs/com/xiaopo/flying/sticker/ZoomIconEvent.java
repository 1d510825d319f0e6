// Stand-in for the sticker library (com.xiaopo.flying.sticker.ZoomIconEvent): dragging the icon scales the current
// sticker about its centre; letting go reports onStickerZoomFinished.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.zoomFinished();
    }
}
