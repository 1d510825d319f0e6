package com.kossover.core.api.Models;

import java.io.Serializable;

/**
 * Where and when a post was made. With manipulateLocation set, readers show their own home
 * country instead of location.
 */
public class FirePostMeta implements Serializable {

    private boolean manipulateLocation;
    /**
     * The place text of the post.
     */
    private String location;
    private String countryCode;
    /**
     * Milliseconds since the epoch.
     */
    private long creationTime;

    public FirePostMeta() {
    }

    public boolean isManipulateLocation() {
        return manipulateLocation;
    }

    public void setManipulateLocation(boolean manipulateLocation) {
        this.manipulateLocation = manipulateLocation;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }
}
