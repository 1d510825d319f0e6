// Stand-in for Google Analytics for Firebase (com.google.firebase.analytics.FirebaseAnalytics): keeps every logged
// event (name and a copy of its parameters) in a list shared by all instances, readable by getLoggedEvents(), and
// writes each event and screen to the log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final List<Event> LOGGED_EVENTS = new CopyOnWriteArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    /** Every event logged so far, oldest first (the list itself, so a test may clear it). */
    public static List<Event> getLoggedEvents() {
        return LOGGED_EVENTS;
    }

    public void logEvent(String name, Bundle params) {
        Event event = new Event(name, params == null ? null : new Bundle(params));
        LOGGED_EVENTS.add(event);
        Log.i(TAG, "logEvent " + name + " " + event.params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "setCurrentScreen " + screenName + " (" + screenClassOverride + ") in " + activity);
    }

    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
