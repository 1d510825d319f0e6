// Stand-in for the sticker library (com.xiaopo.flying.sticker.StickerView): a FrameLayout that keeps its stickers
// and draws them over its children. A tap on a sticker makes it the current one and reports onStickerClicked; a drag
// moves it and reports onStickerDragFinished; the icons (shown on the current sticker when setShowIcons(true)) run
// their events. A locked view lets every touch through.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    /** addSticker positions: centred, or centred across and resting on the bottom edge. */
    static final int POSITION_BOTTOM = 16;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Matrix downMatrix = new Matrix();
    private final int touchSlop;
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private Sticker handlingSticker;
    private BitmapStickerIcon touchedIcon;
    private OnStickerOperationListener onStickerOperationListener;
    private boolean locked;
    private boolean showIcons;
    private boolean dragged;
    private float downX;
    private float downY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Adds the sticker at the position (1 centre, 16 bottom) scaled by scale, once the view has its size. */
    public StickerView addSticker(@NonNull final Sticker sticker, final int position, final float scale) {
        if (ViewCompat.isLaidOut(this)) {
            placeSticker(sticker, position, scale);
        } else {
            post(() -> placeSticker(sticker, position, scale));
        }
        return this;
    }

    private void placeSticker(Sticker sticker, int position, float scale) {
        float width = sticker.getWidth() * scale;
        float height = sticker.getHeight() * scale;
        // Only the bottom bit of position is read, so any other value centres the sticker both
        // ways; the library's Sticker.Position flags also place it at the top, left or right.
        float top = (position & POSITION_BOTTOM) != 0 ? getHeight() - height : (getHeight() - height) / 2;
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - width) / 2, top);
        stickers.add(sticker);
        handlingSticker = sticker;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Puts the sticker in the current sticker's place (same position and scale); false when there is none. */
    public boolean replace(Sticker sticker) {
        int index = stickers.indexOf(handlingSticker);
        if (index < 0) {
            return false;
        }
        sticker.matrix.set(handlingSticker.matrix);
        stickers.set(index, sticker);
        handlingSticker = sticker;
        invalidate();
        return true;
    }

    public void removeAllStickers() {
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = new ArrayList<>(icons);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    /** A bitmap of the view's size holding all stickers (without icons or child views). */
    public Bitmap createBitmap() {
        // The library's createBitmap draws the whole view into the bitmap, child views included,
        // rather than the stickers alone.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (showIcons && stickers.contains(handlingSticker)) {
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas, handlingSticker);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        // Only one pointer is handled: other actions are accepted and ignored, whereas the library
        // also zooms and rotates the current sticker with a second finger.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragged = false;
                touchedIcon = iconAt(downX, downY);
                if (touchedIcon == null) {
                    handlingSticker = stickerAt(downX, downY);
                    if (handlingSticker == null) {
                        return false;
                    }
                } else if (touchedIcon.iconEvent != null) {
                    touchedIcon.iconEvent.onActionDown(this, event);
                }
                downMatrix.set(handlingSticker.matrix);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedIcon != null && touchedIcon.iconEvent != null) {
                    touchedIcon.iconEvent.onActionMove(this, event);
                } else if (touchedIcon == null && handlingSticker != null) {
                    dragged |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                    handlingSticker.matrix.set(downMatrix);
                    handlingSticker.matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedIcon != null && touchedIcon.iconEvent != null) {
                    touchedIcon.iconEvent.onActionUp(this, event);
                } else if (touchedIcon == null && handlingSticker != null && onStickerOperationListener != null) {
                    if (dragged) {
                        onStickerOperationListener.onStickerDragFinished(handlingSticker);
                    } else {
                        onStickerOperationListener.onStickerClicked(handlingSticker);
                    }
                }
                touchedIcon = null;
                return true;
            default:
                return true;
        }
    }

    private BitmapStickerIcon iconAt(float x, float y) {
        if (showIcons && stickers.contains(handlingSticker)) {
            for (BitmapStickerIcon icon : icons) {
                if (icon.isHit(handlingSticker, x, y)) {
                    return icon;
                }
            }
        }
        return null;
    }

    private Sticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /** Scales the current sticker about its centre by how much farther from it the touch is than at touch down. */
    void zoomCurrentSticker(MotionEvent event) {
        // Scales only; the library's zoom icon also rotates the sticker by the turn of the touch
        // around its centre.
        handlingSticker.matrix.set(downMatrix);
        float[] corners = handlingSticker.corners();
        float centreX = (corners[0] + corners[6]) / 2;
        float centreY = (corners[1] + corners[7]) / 2;
        double downDistance = Math.hypot(downX - centreX, downY - centreY);
        if (downDistance > 0) {
            float ratio = (float) (Math.hypot(event.getX() - centreX, event.getY() - centreY) / downDistance);
            handlingSticker.matrix.postScale(ratio, ratio, centreX, centreY);
        }
        invalidate();
    }

    void zoomFinished() {
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerZoomFinished(handlingSticker);
        }
    }

    /**
     * Only added, clicked, drag finished and zoom finished are ever reported here; the library
     * also reports deletion, flipping and double taps.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
