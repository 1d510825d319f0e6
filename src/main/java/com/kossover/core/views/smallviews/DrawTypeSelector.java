package com.kossover.core.views.smallviews;

import android.content.Context;
import android.view.View;

import com.kossover.core.views.SimpleDrawingView;

/**
 * Holds the draw-type controls of the edit mode view for a drawing view. No layout defines
 * draw-type controls, so there is nothing to wire yet.
 */
public class DrawTypeSelector {

    private final Context context;
    private final View editModeView;
    private final SimpleDrawingView simpleDrawingView;

    public DrawTypeSelector(Context context, View editModeView, SimpleDrawingView simpleDrawingView) {
        this.context = context;
        this.editModeView = editModeView;
        this.simpleDrawingView = simpleDrawingView;
    }
}
