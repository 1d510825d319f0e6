package com.kossover.core.api.Models;

import java.io.Serializable;

/**
 * The writer of a post: display name and user id.
 */
public class Author implements Serializable {

    private String full_name;
    private String uid;

    public Author() {
    }

    public Author(String fullName, String uid) {
        this.full_name = fullName;
        this.uid = uid;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getUid() {
        return uid;
    }
}
