/*
 * Static view, media and file helpers that hold no state of their own. savePostContentToDevice
 * chains through FireBaseCacheManager: the media is reused from the cache or downloaded first,
 * then copied to its final folder, and the callback gets the path or null. That path can then go
 * to shareTo, which opens the system share chooser. The two click animations share clickAnimation
 * and differ only in their scale and listener.
 */
package com.kossover.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;

import com.google.common.io.Files;
import com.kossover.core.api.Models.FirePost;
import com.kossover.core.api.callbacks.GetSavePostContentToDevice;
import com.kossover.core.utils.cache.CacheManager;
import com.kossover.core.utils.cache.FireBaseCacheManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Small view, media and file helpers.
 */
public class Utils {

    /**
     * This is the length of each half of the pulse; with one reversed repeat, a whole pulse lasts
     * 200 ms.
     */
    private static final long CLICK_ANIMATION_MS = 100;

    /**
     * Fills the parent it is added to.
     */
    public static ViewGroup.LayoutParams createSurfaceViewLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A screen already popped (e.g. the camera after an upload) has no activity and no keyboard.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // getCurrentFocus is null when no view has focus. The decor view's window token still
        // names the window, so hiding works either way.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(activity, view);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        // Both activity and view must be non-null; only the one-argument overload checks the
        // activity.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The rotation in degrees recorded in the video file, 0 when unknown.
     */
    public static int getVideoRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Rotation comes back as a decimal string, e.g. "90" gives 90. Text that is not a
            // number throws NumberFormatException, which the catch below turns into 0.
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (Exception e) {
            Timber.e(e, "no video rotation for " + path);
            return 0;
        } finally {
            try {
                // Releasing in finally frees the retriever on every path. A failure here is only
                // logged, so it cannot replace the value already being returned.
                retriever.release();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * A short grow-and-back pulse of the view.
     */
    public static void scaleUpClickAnimation(View view) {
        view.startAnimation(clickAnimation(1.2f, null));
    }

    /**
     * A short shrink-and-back pulse of the view; the listener gets its events.
     */
    public static void scaleDownClickAnimation(View view, Animation.AnimationListener animationListener) {
        view.startAnimation(clickAnimation(0.9f, animationListener));
    }

    private static Animation clickAnimation(float scale, Animation.AnimationListener animationListener) {
        // Pivots at 0.5 relative to the view itself, so it scales around its centre.
        ScaleAnimation animation = new ScaleAnimation(1f, scale, 1f, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(CLICK_ANIMATION_MS);
        // One reversed repeat plays 1 → scale and then scale → 1, so the view ends at its own
        // size.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(animationListener);
        return animation;
    }

    /**
     * Copies the post's media (through the cache) to a file: with toGallery into the public
     * Pictures or Movies folder, otherwise into the "shared" folder of the app's cache. The
     * callback gets the file's path, or null on failure.
     */
    public static void savePostContentToDevice(final Context context, final FirePost post, final boolean toGallery, final GetSavePostContentToDevice callback) {
        new FireBaseCacheManager(context).getOrAddCacheFireBaseFile(post.getFull_url(), new CacheManager.ICacheCallback() {
            @Override
            public void getCachedFile(File file) {
                // Null means the cache could neither find nor download the media.
                if (file == null) {
                    callback.onComplete(null);
                    return;
                }
                // The type is compared as a string with the enum's name. Any other value, null
                // included, is saved as an image.
                boolean isVideo = FirePost.PostMediaType.VIDEO.toString().equals(post.getPostMediaType());
                File folder = toGallery
                        ? Environment.getExternalStoragePublicDirectory(isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES)
                        : new File(context.getCacheDir(), "shared");
                // The name comes from the post key, so saving the same post again overwrites the
                // earlier copy.
                File target = new File(folder, post.getKey() + (isVideo ? ".mp4" : ".jpg"));
                try {
                    // The mkdirs result is ignored. If the folder cannot be made, the copy throws
                    // IOException and the callback gets null.
                    folder.mkdirs();
                    Files.copy(file, target);
                } catch (IOException e) {
                    Timber.e(e, "failed to save " + target);
                    callback.onComplete(null);
                    return;
                }
                if (toGallery) {
                    // The media scanner indexes the new file so gallery apps can show it. The
                    // private cache folder is not scanned.
                    MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null, null);
                }
                // This runs on the caller's thread when the file was already cached, and otherwise
                // on the main thread after the download.
                callback.onComplete(target.getPath());
            }
        });
    }

    /**
     * Opens the share chooser for the file.
     */
    public static void shareTo(Context context, String path, boolean isVideo) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(isVideo ? "video/*" : "image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // A null title uses the system's default chooser title.
        Intent chooser = Intent.createChooser(sendIntent, null);
        // NEW_TASK is needed when the context is not an Activity, because starting an activity
        // from such a context requires it.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Today's date in UTC as ddMMyy, e.g. "170326".
     */
    public static String getCurrentDateUTCTimeddMMyy() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("ddMMyy", Locale.US);
        // Using UTC makes the same instant give the same string on every device. Just after
        // midnight UTC, a device behind UTC is still on the previous local day, but this returns
        // the new date.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
