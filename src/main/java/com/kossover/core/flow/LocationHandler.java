/*
 * Turns Android location fixes into User.Location values and passes each one to the caller's
 * IUpdateLocation. One listener is registered with both the GPS and the network provider, using a
 * one-minute minimum interval and a 100-metre minimum distance, so fixes from either source may
 * reach the callback interleaved. A provider that is absent or not permitted is logged and
 * skipped, and the other is still tried.
 */
package com.kossover.core.flow;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.kossover.core.api.Models.User;
import com.kossover.core.api.callbacks.IUpdateLocation;

import timber.log.Timber;

/**
 * Listens to the device's location, from GPS and then the network provider, once the location
 * permission is granted.
 */
public class LocationHandler {

    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 100;

    private final Activity activity;

    public LocationHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be called on a thread with a Looper; updates arrive on it.
     */
    public void loadLocationListener(final IUpdateLocation iUpdateLocation) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A fresh User.Location is made for each fix and gets only latitude and longitude;
                // accuracy, time and provider are dropped.
                User.Location userLocation = new User.Location();
                userLocation.setLatitude(location.getLatitude());
                userLocation.setLongitude(location.getLongitude());
                iUpdateLocation.onUpdateLocation(userLocation);
            }
        };
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
            } catch (SecurityException | IllegalArgumentException e) {
                Timber.e(e, "no location updates from " + provider);
            }
        }
    }
}
