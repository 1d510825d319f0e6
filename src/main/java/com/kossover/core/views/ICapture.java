package com.kossover.core.views;

import android.graphics.Bitmap;

/**
 * Receives the captured photo, or null when the capture failed.
 */
public interface ICapture {
    void onImageCapture(Bitmap capturedImage);
}
