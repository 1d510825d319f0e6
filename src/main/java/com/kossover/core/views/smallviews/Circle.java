/*
 * Draws a white ring centred in the view. In big mode the ring fills the view and a red arc is
 * drawn over it, sweeping setAngle degrees clockwise from the top. Small mode shrinks the ring to
 * three quarters of that size and draws no arc.
 */
package com.kossover.core.views.smallviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record button: a ring, drawn big with a progress arc of {@link #setAngle(float)} degrees while
 * recording, and small otherwise.
 */
public class Circle extends View {

    private static final float STROKE_WIDTH = 12f;
    private static final float SMALL_SCALE = 0.75f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean drawBigCircle = false;
    /**
     * The arc's sweep in degrees; 360 closes the whole ring.
     */
    private float angle = 0;

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(STROKE_WIDTH);
        ringPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(STROKE_WIDTH);
        arcPaint.setColor(Color.RED);
    }

    public void setDrawBigCircle(boolean drawBigCircle) {
        this.drawBigCircle = drawBigCircle;
        invalidate();
    }

    public void setAngle(float angle) {
        // Unlike setDrawBigCircle, this does not invalidate, so the new sweep appears on the next
        // redraw.
        this.angle = angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracting the stroke width keeps the stroke inside the view. For example, a 200×160
        // view gives 80 − 12 = 68, or 51 in small mode.
        float radius = Math.min(getWidth(), getHeight()) / 2f - STROKE_WIDTH;
        if (!drawBigCircle) {
            radius *= SMALL_SCALE;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (drawBigCircle) {
            // The arc's bounds match the ring's circle, so the arc lies exactly over the ring.
            rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // the sweep starts at the top and runs clockwise
            canvas.drawArc(rect, -90, angle, false, arcPaint);
        }
    }
}
