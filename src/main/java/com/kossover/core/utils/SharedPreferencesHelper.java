/*
 * Static accessors that keep a few settings in one private SharedPreferences file, with every read
 * and write going through preferences(context). Setters use commit(), which writes to disk before
 * returning, so a read right after sees the new value. clearSerializedOldData shares no state with
 * the settings: it prunes the FireBaseCacheManager folder by each file's modification time.
 */
package com.kossover.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.kossover.core.utils.cache.FireBaseCacheManager;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The app's settings, kept in one private preferences file.
 */
public class SharedPreferencesHelper {

    private static final String PREFERENCES_FILE = "kossover_core_preferences";
    private static final String YOUTUBE_API_KEY = "youtube_api_key";
    private static final String HOME_COUNTRY = "home_country";
    private static final String ANALYTICS_ALLOW = "analytics_allow";
    private static final String SESSION_MUSIC_NUMBER = "session_music_number";
    private static final String FRIEND_PREFIX = "friend_";

    /**
     * Every accessor goes through here, so all keys land in the same file.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public static void setYouTubeAPIKey(Context context, String key) {
        // commit() blocks the calling thread until the write is done.
        preferences(context).edit().putString(YOUTUBE_API_KEY, key).commit();
    }

    /**
     * Null until setYouTubeAPIKey was called.
     */
    public static String getYouTubeAPIKey(Context context) {
        return preferences(context).getString(YOUTUBE_API_KEY, null);
    }

    /**
     * ISO region code (e.g. "FR"); the default locale's country when none is stored.
     */
    public static String getHomeCountry(Context context) {
        // The default is worked out on each read and never stored, so it follows the device locale
        // until a value is saved under the key.
        return preferences(context).getString(HOME_COUNTRY, Locale.getDefault().getCountry());
    }

    public static boolean isAnalyticsAllow(Context context) {
        return preferences(context).getBoolean(ANALYTICS_ALLOW, false);
    }

    public static void setAnalyticsAllow(Context context, boolean allow) {
        preferences(context).edit().putBoolean(ANALYTICS_ALLOW, allow).commit();
    }

    /**
     * Each friend is its own boolean key, e.g. uid "abc" becomes "friend_abc". Adding the same uid
     * twice just writes true again.
     */
    public static void addFriend(Context context, String uid) {
        preferences(context).edit().putBoolean(FRIEND_PREFIX + uid, true).commit();
    }

    public static boolean isFriendExists(Context context, String uid) {
        // An unknown uid reads as false.
        return preferences(context).getBoolean(FRIEND_PREFIX + uid, false);
    }

    public static int getSessionMusicNumber(Context context) {
        return preferences(context).getInt(SESSION_MUSIC_NUMBER, 0);
    }

    /**
     * Deletes the cached post files that are older than six days.
     */
    public static void clearSerializedOldData(Context context) {
        File[] files = FireBaseCacheManager.getCacheFolder(context).listFiles();
        // listFiles returns null when the folder does not exist yet, for example before anything
        // was cached, or when it cannot be read.
        if (files == null) {
            return;
        }
        // The cutoff is now minus 518,400,000 ms (6 × 86,400,000). The comparison is strict, so a
        // file modified exactly at the cutoff is kept.
        long oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6);
        for (File file : files) {
            if (file.lastModified() < oldest) {
                // The result is not checked, so a file that cannot be deleted stays and is tried
                // again on the next call.
                file.delete();
            }
        }
    }
}
