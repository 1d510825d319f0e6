package com.jalmerel.android.configuration.youtube;

import android.content.Context;

import com.kossover.core.utils.SharedPreferencesHelper;

/**
 * The YouTube Data API key, as MainActivity stored it from the database.
 */
public class DeveloperKey {

    private final Context context;

    private DeveloperKey(Context context) {
        this.context = context;
    }

    public static DeveloperKey getInstance(Context context) {
        return new DeveloperKey(context);
    }

    public String getDeveloperKey() {
        return SharedPreferencesHelper.getYouTubeAPIKey(context);
    }
}
