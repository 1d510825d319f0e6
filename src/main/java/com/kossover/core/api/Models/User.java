package com.kossover.core.api.Models;

import java.io.Serializable;

/**
 * A user of the app; holds the Location type that is written to the user's record.
 */
public class User implements Serializable {

    public User() {
    }

    public static class Location implements Serializable {

        private double latitude;
        private double longitude;

        public Location() {
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }
}
