package com.kossover.core.views.smallviews;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Sweeps the record button's arc from 0 to the given angle over the animation's duration.
 */
public class CircleAngleAnimation extends Animation {

    private final Circle circle;
    private final int angle;

    public CircleAngleAnimation(Circle circle, int angle) {
        this.circle = circle;
        this.angle = angle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        circle.setDrawBigCircle(true);
        circle.setAngle(angle * interpolatedTime);
        circle.requestLayout();
    }
}
