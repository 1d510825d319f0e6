package com.kossover.core.utils.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.common.io.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FireBaseCacheManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private boolean answered;
    private File answer;

    @Test
    public void downloadedFileIsServedFromCacheAfterSourceIsGone() throws Exception {
        File source = File.createTempFile("post", ".jpg");
        byte[] bytes = "image bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(bytes, source);
        // A file URI points the download at the local temp file.
        String url = source.toURI().toString();
        FireBaseCacheManager cacheManager = new FireBaseCacheManager(context);

        File downloaded = fetch(cacheManager, url);
        assertArrayEquals(bytes, Files.toByteArray(downloaded));

        // With the source gone, only the cache can supply the second answer.
        source.delete();
        File cached = fetch(cacheManager, url);
        assertEquals(downloaded, cached);
        assertArrayEquals(bytes, Files.toByteArray(cached));
    }

    @Test
    public void failedDownloadAnswersNullAndLeavesNoFile() throws Exception {
        // This file is never created, so the download fails.
        File missing = new File(context.getCacheDir(), "missing.mp4");
        FireBaseCacheManager cacheManager = new FireBaseCacheManager(context);

        assertNull(fetch(cacheManager, missing.toURI().toString()));
        File[] left = FireBaseCacheManager.getCacheFolder(context).listFiles();
        // listFiles gives null when the folder does not exist, which counts as empty too.
        assertTrue(left == null || left.length == 0);
    }

    private File fetch(FireBaseCacheManager cacheManager, String url) throws InterruptedException {
        // Reset here because the first test calls fetch twice.
        answered = false;
        answer = null;
        cacheManager.getOrAddCacheFireBaseFile(url, new CacheManager.ICacheCallback() {
            @Override
            public void getCachedFile(File file) {
                answered = true;
                answer = file;
            }
        });
        // Polls up to 200 times at 50 ms, about 10 s in all, idling the main looper so that
        // callbacks posted there run.
        for (int i = 0; i < 200 && !answered; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered);
        return answer;
    }
}
