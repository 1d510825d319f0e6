/*
 * Checks how StoreMusicCacheHelper stores and expires cached data in SharedPreferences, using
 * Robolectric's application context. Some tests go through the helper's own write methods. Others
 * plant raw values or Gson JSON straight into the helper's preference files, so that ages and
 * expiry times can be set without waiting. Each value is then read back through the helper's
 * getters. Reads of missing or unparseable entries must give null rather than throw.
 */
package com.jalmerel.ontop.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.gson.Gson;
import com.kossover.core.api.Models.ItemWrapper;
import com.kossover.core.api.Models.YouTubeProps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.jalmerel.ontop.helpers.StoreMusicCacheHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * System.currentTimeMillis is the real clock here (ShadowSystemClock.advanceBy does not move it),
 * so the passing days are written into the stored last_delete / expiry values.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreMusicCacheHelperTest {

    /**
     * Robolectric's application, so every preference file a test opens lives in the test sandbox.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens one of the helper's preference files directly, to plant values the helper would
     * normally write itself.
     */
    private SharedPreferences prefs(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    @Test
    public void backgroundUrlsAreWipedOnceSixDaysHavePassed() {
        SharedPreferences background = prefs(SINGLE_BACKGROUND_CACHE_FILE);
        cacheBackgroundUrlPerSection(context, "feed", "file:///bg.jpg");
        // Here last_delete is six days minus one minute ago, so the six days have not passed yet
        // and the cached URL must survive the check.
        background.edit().putLong("last_delete", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6) + 60000).commit();
        checkToClearOldData(context);
        assertEquals("file:///bg.jpg", getBackgroundUrlPerSection(context, "feed"));

        // Now last_delete is six days plus one minute ago, so checkToClearOldData wipes the
        // background file and the lookup gives null.
        background.edit().putLong("last_delete", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6) - 60000).commit();
        checkToClearOldData(context);
        assertNull(getBackgroundUrlPerSection(context, "feed"));

        // the wipe restarts the six days
        cacheBackgroundUrlPerSection(context, "feed", "file:///bg2.jpg");
        // This check comes right after the wipe, so it finds a fresh last_delete and must keep the
        // newly cached URL.
        checkToClearOldData(context);
        assertEquals("file:///bg2.jpg", getBackgroundUrlPerSection(context, "feed"));

        // clearAll removes the entry without any age check.
        clearAll(context);
        assertNull(getBackgroundUrlPerSection(context, "feed"));
    }

    @Test
    public void youTubePropsAndPlaylistVideosReadBack() {
        Video video = new Video().setId("v1").setSnippet(new VideoSnippet().setTitle("Morning song"));
        cacheYoutubeProps(context, new YouTubeProps(video));
        // For a Video, the snippet title becomes the description.
        assertEquals("Morning song", getCacheYoutubeProps(context, "v1").getYoutube_description());

        SearchResult found = new SearchResult().setId(new ResourceId().setVideoId("s1")).setSnippet(new SearchResultSnippet().setTitle("Found song"));
        // Stores under an explicit key ("1") instead of the video id; for a SearchResult the cue
        // is the nested videoId.
        cacheYoutubeProps(context, "1", new YouTubeProps(found));
        assertEquals("s1", getCacheYoutubeProps(context, "1").getYoutube_cue());

        // Writes a Gson JSON list straight into the playlist file under "main", so
        // getPlaylistVideos is tested only on parsing what is stored.
        prefs(PLAYLIST_DATA_FILE).edit().putString("main", new Gson().toJson(Collections.singletonList(new YouTubeProps(video)))).commit();
        assertEquals("v1", getPlaylistVideos(context, "main").get(0).getYoutube_cue());
    }

    @Test
    public void requestCacheEntryExpires() {
        List<YouTubeProps> videos = Collections.singletonList(new YouTubeProps(new Video().setId("v2").setSnippet(new VideoSnippet().setTitle("Popular"))));
        // The metadata starts as null; the test shows cacheRequests is what fills in the stored
        // expiry.
        ItemWrapper<List<YouTubeProps>, Long> request = new ItemWrapper<>("most_popular", videos, null);
        cacheRequests(context, request, 2);
        assertEquals("v2", getCachedRequests(context, "most_popular").getData().get(0).getYoutube_cue());

        // Sets the expiry to one second in the past and writes the wrapper back as JSON, so the
        // next read sees an entry that has already expired.
        request.setMetaData(System.currentTimeMillis() - 1000);
        prefs(YOUTUBE_API_REQUEST_FILE).edit().putString("most_popular", new Gson().toJson(request)).commit();
        assertNull(getCachedRequests(context, "most_popular"));
    }

    @Test
    public void missingOrUnparseableEntriesGiveNull() {
        assertNull(getCacheYoutubeProps(context, "none"));
        assertNull(getPlaylistVideos(context, "none"));
        assertNull(getCachedRequests(context, "none"));

        // Text that Gson cannot parse must come back as null rather than as an exception.
        prefs(CACHED_YOUTUBE_PROPS).edit().putString("bad", "not json{").commit();
        prefs(PLAYLIST_DATA_FILE).edit().putString("bad", "not json{").putString("no_expiry", "{\"key\":\"no_expiry\",\"data\":[]}").commit();
        assertNull(getCacheYoutubeProps(context, "bad"));
        assertNull(getPlaylistVideos(context, "bad"));
        assertNull(getCachedRequests(context, "bad"));
        assertNull(getCachedRequests(context, "no_expiry"));
    }
}
