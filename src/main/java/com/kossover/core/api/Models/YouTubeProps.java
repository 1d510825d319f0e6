/*
 * Keeps the two values a post needs from a YouTube Data API result, taking the id and title from
 * either a search hit or a full video record; only the cue can be changed after construction.
 */
package com.kossover.core.api.Models;

import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;

import java.io.Serializable;

/**
 * A chosen YouTube video: the id to cue and the title to describe it.
 */
public class YouTubeProps implements Serializable {

    private String youtube_cue;
    private String youtube_description;

    public YouTubeProps() {
    }

    public YouTubeProps(SearchResult searchResult) {
        // A search hit keeps the video id inside a nested id object, so getId().getVideoId() is
        // read rather than getId().
        this.youtube_cue = searchResult.getId().getVideoId();
        this.youtube_description = searchResult.getSnippet().getTitle();
    }

    public YouTubeProps(Video video) {
        // A Video's own id is already the plain video id string.
        this.youtube_cue = video.getId();
        this.youtube_description = video.getSnippet().getTitle();
    }

    public String getYoutube_cue() {
        return youtube_cue;
    }

    public void setYoutube_cue(String youtube_cue) {
        this.youtube_cue = youtube_cue;
    }

    public String getYoutube_description() {
        return youtube_description;
    }
}
