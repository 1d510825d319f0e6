/*
 * Callback through which LineColorPicker reports a colour picked by touch.
 */
package com.kossover.core.views.smallviews.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
