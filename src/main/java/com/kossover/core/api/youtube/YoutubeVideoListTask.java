/*
 * Looks up one video by id off the main thread, requesting only its snippet, and passes the item
 * list to the callback on the main thread. Any failure, including a missing id argument, is logged
 * and reported as null.
 */
package com.kossover.core.api.youtube;

import android.os.AsyncTask;

import com.google.api.services.youtube.model.Video;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Fetches the video whose id is given to execute; the list (null on failure) reaches the callback
 * on the main thread.
 */
public class YoutubeVideoListTask extends AsyncTask<String, Void, List<Video>> {

    public interface YoutubeVideoListResultsCallback {
        void onFetchYoutubeSpecificVideoResultsDone(List<Video> results);
    }

    private final String apiKey;
    private final YoutubeVideoListResultsCallback callback;

    public YoutubeVideoListTask(String apiKey, YoutubeVideoListResultsCallback callback) {
        this.apiKey = apiKey;
        this.callback = callback;
    }

    @Override
    protected List<Video> doInBackground(String... id) {
        try {
            // Only id[0] is sent, wrapped in a one-element list; any further arguments to execute
            // are ignored.
            return YouTubeApi.create().videos().list(Collections.singletonList("snippet"))
                    .setKey(apiKey)
                    .setId(Collections.singletonList(id[0]))
                    .execute()
                    .getItems();
        } catch (Exception e) {
            Timber.e(e, "YouTube video list failed");
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Video> results) {
        callback.onFetchYoutubeSpecificVideoResultsDone(results);
    }
}
