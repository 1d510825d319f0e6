/*
 * Draws a horizontal strip of equal-width colour segments and lets a touch pick one of them.
 * setColors and setSelectedColor store state and invalidate, so onDraw repaints from colors and
 * selectedColor. onTouchEvent maps the finger's x to a segment and updates the selection through
 * setSelectedColor. It then notifies the listener, if one is set.
 */
package com.kossover.core.views.smallviews.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A line of equal colour segments; the selected one is drawn full height, the others inset.
 * Touching picks the colour under the finger.
 */
public class LineColorPicker extends View {

    private final Paint paint = new Paint();
    /**
     * Empty until setColors is called. onDraw then draws nothing, and onTouchEvent declines the
     * touch.
     */
    private int[] colors = new int[0];
    /**
     * Compared by value, so every segment holding this colour is drawn full height, duplicates
     * included.
     */
    private int selectedColor;
    private OnColorChangedListener onColorChangedListener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division: width 800 with 3 colours gives segments of about 266.67 px.
        float segment = (float) getWidth() / colors.length;
        float inset = getHeight() / 4f;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            // Height 40 gives an inset of 10, so an unselected segment spans y 10 to 30.
            float margin = colors[i] == selectedColor ? 0 : inset;
            canvas.drawRect(i * segment, margin, (i + 1) * segment, getHeight() - margin, paint);
        }
    }

    /**
     * A touch down always reports the colour; while moving, only a change of colour is reported.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0) {
            return false;
        }
        // x 550 on width 800 with 8 colours: 550*8/800 = 5.5, truncated to index 5.
        int index = (int) (event.getX() * colors.length / getWidth());
        // The clamp covers x at or past the right edge (index = length) and negative x from moves
        // outside the view.
        int color = colors[Math.max(0, Math.min(colors.length - 1, index))];
        // Compares colours, not indices, so a move across adjacent segments of equal colour
        // reports nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN || color != selectedColor) {
            setSelectedColor(color);
            if (onColorChangedListener != null) {
                onColorChangedListener.onColorChanged(color);
            }
        }
        // Returning true on the down keeps the following move events coming to this view.
        return true;
    }
}
