/*
 * Runs one most-popular chart request off the main thread and hands the items to the caller's
 * callback. doInBackground builds a fresh client, asks only for the snippet part, and returns null
 * after logging any exception. onPostExecute passes that value, list or null, straight to the
 * callback, so the callback must handle null.
 */
package com.kossover.core.api.youtube;

import android.os.AsyncTask;

import com.google.api.services.youtube.model.Video;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Fetches the most popular YouTube videos; the list (null on failure) reaches the callback on the
 * main thread.
 */
public class YoutubeMostPopularTask extends AsyncTask<Void, Void, List<Video>> {

    public interface YoutubeMostPopularResultsCallback {
        void onFetchMostPopularResultsDone(List<Video> mostPopularResults);
    }

    private final String apiKey;
    private final YoutubeMostPopularResultsCallback callback;

    public YoutubeMostPopularTask(String apiKey, YoutubeMostPopularResultsCallback callback) {
        this.apiKey = apiKey;
        this.callback = callback;
    }

    @Override
    protected List<Video> doInBackground(Void... params) {
        try {
            // No region or page size is set here, so the API's defaults decide which chart and how
            // many videos come back.
            return YouTubeApi.create().videos().list(Collections.singletonList("snippet"))
                    .setKey(apiKey)
                    .setChart("mostPopular")
                    .execute()
                    .getItems();
        } catch (Exception e) {
            Timber.e(e, "YouTube most popular failed");
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Video> results) {
        callback.onFetchMostPopularResultsDone(results);
    }
}
