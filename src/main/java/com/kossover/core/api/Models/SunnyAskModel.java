package com.kossover.core.api.Models;

import java.io.Serializable;

/**
 * A question shown over a post: its text and hashtag.
 */
public class SunnyAskModel implements Serializable {

    private String text;
    private String hashtag;

    public SunnyAskModel() {
    }

    public String getText() {
        return text;
    }

    public String getHashtag() {
        return hashtag;
    }
}
