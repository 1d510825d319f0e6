/*
 * Runs YoutubeSearchTask against a local server that answers YouTube Data API calls from a JSON
 * catalogue file, and checks both the result it finds and a refused request. Before each test the
 * server is started and its root URL is put into the youtube.api.root system property; after each
 * test the property is cleared and the server stopped. The search helper starts the task, then
 * idles the main looper until the callback answers.
 */
package com.kossover.core.api.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.api.services.youtube.model.SearchResult;
import com.kossover.core.api.Models.YouTubeProps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import youtubeapi.LocalYouTubeApiServer;

@RunWith(RobolectricTestRunner.class)
public class YoutubeSearchTaskTest {

    private LocalYouTubeApiServer server;
    /**
     * Keeps "no answer yet" apart from an answer of null, which is how a failed search shows up.
     */
    private boolean answered;
    private List<SearchResult> results;

    @Before
    public void startServer() throws Exception {
        server = LocalYouTubeApiServer.start(new File("stubs/youtube-catalogue.json"));
        // Cleared again in stopServer, so no later test inherits this server's address.
        System.setProperty("youtube.api.root", server.getRootUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("youtube.api.root");
        server.stop();
    }

    @Test
    public void searchFindsMatchingVideo() throws Exception {
        search("test-key", "northern waltz");

        assertEquals(1, results.size());
        // Wrapping the SearchResult in YouTubeProps shows the video id as the cue and the title as
        // the description.
        YouTubeProps props = new YouTubeProps(results.get(0));
        assertEquals("p9FaUm5CyXi", props.getYoutube_cue());
        assertEquals("Ola Veen - Northern Waltz (Piano Cover)", props.getYoutube_description());
    }

    @Test
    public void failedSearchAnswersNull() throws Exception {
        // no API key: the API refuses the request
        search(null, "piano");

        // Failure is signalled by a null list, not by an empty one.
        assertNull(results);
    }

    /**
     * execute runs the search off the test thread. The loop waits at most 200 × 50 ms = 10 s,
     * idling the main looper on each pass so that a callback posted there gets to run.
     */
    private void search(String apiKey, String query) throws InterruptedException {
        new YoutubeSearchTask(apiKey, new YoutubeSearchTask.YoutubeSearchCallback() {
            @Override
            public void onFetchResultsDone(List<SearchResult> searchResults) {
                answered = true;
                results = searchResults;
            }
        }).execute(query);
        for (int i = 0; i < 200 && !answered; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered);
    }
}
