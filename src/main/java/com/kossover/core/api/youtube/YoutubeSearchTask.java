/*
 * Runs one video search off the main thread and passes the items to the callback on the main
 * thread. Each run builds its own client with the stored key, and any exception is logged and
 * turned into a null result, so the callback sees either a list or null.
 */
package com.kossover.core.api.youtube;

import android.os.AsyncTask;

import com.google.api.services.youtube.model.SearchResult;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Searches YouTube videos for the query given to execute; the results (null on failure) reach
 * the callback on the main thread.
 */
public class YoutubeSearchTask extends AsyncTask<String, Void, List<SearchResult>> {

    public interface YoutubeSearchCallback {
        void onFetchResultsDone(List<SearchResult> results);
    }

    /**
     * Sent as maxResults, and only one page is fetched, so at most 25 results arrive per search.
     */
    private static final long MAX_RESULTS = 25;

    private final String apiKey;
    private final YoutubeSearchCallback callback;

    public YoutubeSearchTask(String apiKey, YoutubeSearchCallback callback) {
        this.apiKey = apiKey;
        this.callback = callback;
    }

    @Override
    protected List<SearchResult> doInBackground(String... query) {
        try {
            // Only query[0] is used. Calling execute() with no argument throws
            // ArrayIndexOutOfBoundsException inside the try, which yields null. Type "video"
            // limits the hits to videos, so each carries the video id that YouTubeProps reads.
            return YouTubeApi.create().search().list(Collections.singletonList("snippet"))
                    .setKey(apiKey)
                    .setQ(query[0])
                    .setType(Collections.singletonList("video"))
                    .setMaxResults(MAX_RESULTS)
                    .execute()
                    .getItems();
        } catch (Exception e) {
            Timber.e(e, "YouTube search failed");
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<SearchResult> results) {
        callback.onFetchResultsDone(results);
    }
}
