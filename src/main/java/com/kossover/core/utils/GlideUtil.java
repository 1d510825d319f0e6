/*
 * Wraps Glide's load-into-ImageView calls, with or without a listener. Both listener variants
 * share one RequestListener built by listener(), which hides the optional progress bar and then
 * calls the ready callback on success or failure. It returns false in both cases, so Glide itself
 * still sets the image or the error drawable on the view.
 */
package com.kossover.core.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Image loading into ImageViews through Glide.
 */
public class GlideUtil {

    public interface ImageReadyCallBack {
        void onImageLoaded();

        void onImageLoadFailed();
    }

    /**
     * Without a listener, neither success nor failure is reported to the caller.
     */
    public static void loadImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public static void loadImageWithURL(ImageView imageView, String url, ImageReadyCallBack imageReadyCallBack) {
        // Passes a null progress bar, so only the callback reacts to the outcome.
        Glide.with(imageView.getContext()).load(url).listener(listener(null, imageReadyCallBack)).into(imageView);
    }

    /**
     * The progress bar is hidden once the image is loaded or has failed.
     */
    public static void loadImageWithProgressBar(String url, ImageView imageView, ProgressBar progressBar, ImageReadyCallBack imageReadyCallBack) {
        Glide.with(imageView.getContext()).load(url).listener(listener(progressBar, imageReadyCallBack)).into(imageView);
    }

    /**
     * The progress bar may be null, but the callback must not be: both branches call it without a
     * check.
     */
    private static RequestListener<String, GlideDrawable> listener(final ProgressBar progressBar, final ImageReadyCallBack imageReadyCallBack) {
        return new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // The bar is hidden on failure too, so it never keeps spinning after a failed
                // load.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                imageReadyCallBack.onImageLoadFailed();
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                imageReadyCallBack.onImageLoaded();
                return false;
            }
        };
    }
}
