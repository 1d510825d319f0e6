/*
 * Holds one post record as plain fields, each with a getter and a setter. Nothing is checked or
 * derived, so every value is whatever the last setter call, or the reader that filled the object,
 * put there. The media type is kept as a String rather than as the nested enum, so comparisons
 * must use PostMediaType's toString() values.
 */
package com.kossover.core.api.Models;

import java.io.Serializable;

/**
 * A post as stored under "posts": its media urls, author, media type and post type.
 */
public class FirePost implements Serializable {

    /**
     * Stored in postMediaType by its toString() value.
     */
    public enum PostMediaType {
        VIDEO, IMAGE
    }

    /**
     * No constructor fills this, so it stays null until setKey is called.
     */
    private String key;
    private Author author;
    private String thumb_url;
    private String full_url;
    /**
     * Null when the post has no cover image.
     */
    private String coverImageUrl;
    /**
     * Holds "VIDEO" or "IMAGE" as text, but any string is accepted; mapping it back with
     * PostMediaType.valueOf throws IllegalArgumentException for any other value, and
     * NullPointerException for null.
     */
    private String postMediaType;
    private String postType;
    /**
     * Milliseconds since the epoch.
     */
    private long creationTime;

    /**
     * Leaves every reference null and creationTime at 0, so callers fill the fields through the
     * setters.
     */
    public FirePost() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getFull_url() {
        return full_url;
    }

    public void setFull_url(String full_url) {
        this.full_url = full_url;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getPostMediaType() {
        return postMediaType;
    }

    public void setPostMediaType(String postMediaType) {
        this.postMediaType = postMediaType;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }
}
