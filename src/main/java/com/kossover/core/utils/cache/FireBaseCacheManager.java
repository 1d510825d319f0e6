package com.kossover.core.utils.cache;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Keeps one file per URL (post media) in the app's cache folder: opens it from the cache, or
 * downloads it first.
 */
public class FireBaseCacheManager {

    private static final String CACHE_FOLDER = "firebase_cache";

    private final File cacheFolder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FireBaseCacheManager(Context context) {
        cacheFolder = getCacheFolder(context);
    }

    /**
     * The folder holding the cached files.
     */
    public static File getCacheFolder(Context context) {
        return new File(context.getCacheDir(), CACHE_FOLDER);
    }

    /**
     * A cached URL is answered at once. Otherwise the URL is downloaded in the background and the
     * file, or null when the download fails, is posted to the main thread.
     */
    public void getOrAddCacheFireBaseFile(final String url, final CacheManager.ICacheCallback callback) {
        final File file = new File(cacheFolder, Hashing.sha256().hashString(url, StandardCharsets.UTF_8).toString());
        if (file.exists()) {
            callback.getCachedFile(file);
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final File result = download(url, file);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getCachedFile(result);
                    }
                });
            }
        });
    }

    /**
     * Downloads into a temporary file that is renamed on success, so a failure leaves no partial
     * file under the URL's name.
     */
    private File download(String url, File file) {
        File temp = null;
        try {
            cacheFolder.mkdirs();
            temp = File.createTempFile(file.getName(), ".part", cacheFolder);
            // Like the image loader, a URL without a scheme is a file path.
            try (InputStream in = Uri.parse(url).getScheme() == null ? new FileInputStream(url) : new URL(url).openStream();
                 OutputStream out = new FileOutputStream(temp)) {
                ByteStreams.copy(in, out);
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            }
            return file;
        } catch (Exception e) {
            Timber.e(e, "failed to download " + url);
            if (temp != null) {
                temp.delete();
            }
            return null;
        }
    }
}
