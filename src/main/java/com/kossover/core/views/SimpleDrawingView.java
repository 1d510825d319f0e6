/*
 * Collects finger strokes and draws them. onTouchEvent starts a Path on touch down and extends it
 * with straight segments on move and up. Each path is stored with a copy of the paint current at
 * touch down, so later colour changes leave earlier strokes as they were. onDraw and getBitmap
 * share drawStrokes, so the screen and the exported bitmap show the same strokes. currentPath is
 * the stroke being extended, and while it is null, moves are ignored.
 */
package com.kossover.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Finger drawing: every stroke is a Path kept with the paint it was drawn in.
 */
public class SimpleDrawingView extends View {

    /**
     * Width in pixels, the same for every stroke.
     */
    private static final float STROKE_WIDTH = 12f;

    /**
     * Strokes are drawn in insertion order, so later strokes cover earlier ones.
     */
    private final List<Pair<Path, Paint>> strokes = new ArrayList<>();
    private Path currentPath;
    private Paint paint;
    private int color;

    public SimpleDrawingView(Context context, AttributeSet attrs, int color) {
        super(context, attrs);
        this.color = color;
        // The paint must exist before setPaintColor or a touch, since both use it.
        setupPaint();
    }

    /**
     * Builds the paint for the following strokes in the current colour.
     */
    public void setupPaint() {
        // A new object replaces the old one; strokes already drawn keep their own copies.
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPaintColor(int color) {
        this.color = color;
        // Only strokes started later get this colour, so nothing on screen changes and no redraw
        // is needed.
        paint.setColor(color);
    }

    /**
     * Removes every stroke.
     */
    public void clearPaint() {
        strokes.clear();
        currentPath = null;
        invalidate();
    }

    /**
     * Ends the stroke in progress, so further moves of the same touch draw nothing.
     */
    public void stopCurrentDraw() {
        // The stroke stays in the list and on screen; only further extension stops.
        currentPath = null;
    }

    /**
     * The strokes alone on a transparent bitmap of the view's size.
     */
    public Bitmap getBitmap() {
        // createBitmap throws when the width or height is 0, for example before the view has been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (Pair<Path, Paint> stroke : strokes) {
            canvas.drawPath(stroke.first, stroke.second);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // The paint is copied so that later setPaintColor or setupPaint calls do not
                // recolour this stroke.
                strokes.add(new Pair<>(currentPath, new Paint(paint)));
                break;
            case MotionEvent.ACTION_MOVE:
                // currentPath is null after stopCurrentDraw or clearPaint, so moves draw nothing
                // until the next touch down.
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                currentPath = null;
                break;
            default:
                // Other actions return false and skip the redraw. A cancel leaves currentPath set
                // until the next touch down replaces it.
                return false;
        }
        invalidate();
        // Returning true after a touch down keeps the rest of the gesture coming to this view.
        return true;
    }
}
