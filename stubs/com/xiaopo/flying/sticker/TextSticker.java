// Stand-in for the sticker library (com.xiaopo.flying.sticker.TextSticker): text laid out with a StaticLayout over
// an optional background drawable, in a box of a fixed size; resizeText picks the largest text size that fits.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextSticker extends Sticker {

    private static final float MIN_TEXT_SIZE = 6;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    private final int padding;
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private int tag;
    private boolean backgroundColorFlaf;

    /** The box takes the drawable's intrinsic size, or 240 x 64 dp when it has none. */
    public TextSticker(Context context, Drawable drawable) {
        // A null drawable gets no default background here, unlike the library, which falls back to
        // a transparent background drawable.
        this(context, drawable, size(context, drawable == null ? -1 : drawable.getIntrinsicWidth(), 240),
                size(context, drawable == null ? -1 : drawable.getIntrinsicHeight(), 64));
    }

    public TextSticker(Context context, Drawable drawable, int width, int height) {
        this.drawable = drawable;
        this.width = width;
        this.height = height;
        this.padding = Math.round(4 * context.getResources().getDisplayMetrics().density);
        paint.setTextSize(height);
    }

    private static int size(Context context, int intrinsic, int defaultDp) {
        return intrinsic > 0 ? intrinsic : Math.round(defaultDp * context.getResources().getDisplayMetrics().density);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * The library's setDrawable also resets the sticker's bounds to the new drawable's size and
     * returns the sticker; here the box keeps its constructed width and height, and nothing is
     * returned.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean isBackgroundColorFlaf() {
        return backgroundColorFlaf;
    }

    public void setBackgroundColorFlaf(boolean backgroundColorFlaf) {
        this.backgroundColorFlaf = backgroundColorFlaf;
    }

    /** Shrinks the text size from the box height until the laid-out text fits inside the padded box. */
    public TextSticker resizeText() {
        float size = height;
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE && layout().getHeight() > height - 2 * padding) {
            size = Math.max(MIN_TEXT_SIZE, size * 0.9f);
            paint.setTextSize(size);
        }
        return this;
    }

    private StaticLayout layout() {
        return new StaticLayout(text, paint, Math.max(1, width - 2 * padding), alignment, 1f, 0f, false);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        StaticLayout layout = layout();
        canvas.translate(padding, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
