/*
 * Persists media data as small caches in separate private SharedPreferences files: per-section
 * background URLs, YouTubeProps objects and playlists serialized as JSON with Gson, and request
 * results wrapped with an absolute expiry time. Every method opens its preferences file by name on
 * each call and writes with a synchronous commit, so the class itself holds no state. Readers
 * return null when a key is absent or its JSON cannot be parsed, and log parse failures to
 * Crashlytics. The background file is wiped as a whole by checkToClearOldData on a six-day cycle,
 * while request entries are checked for expiry only when read.
 */
package com.jalmerel.ontop.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.crashlytics.android.Crashlytics;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.kossover.core.api.Models.ItemWrapper;
import com.kossover.core.api.Models.YouTubeProps;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class StoreMusicCacheHelper {
    /**
     * Names of the SharedPreferences files; a given kind of entry must be written and read through
     * the same name.
     */
    public static String PLAYLIST_DATA_FILE = "playlist_data";
    public static String SECTION_FIRST_VIDEO_CACHE_FILE = "section_first_video_cache_file";
    public static String CACHED_YOUTUBE_PROPS = "cached_youtube_props";
    public static String SINGLE_BACKGROUND_CACHE_FILE = "single_background_cache_file";
    public static String YOUTUBE_API_REQUEST_FILE = "youtube_api_request_file";

    /**
     * Clears the background cache once more than six days have passed since the stored last_delete
     * time; a missing timestamp reads as 0, so the first call always clears. With last_delete on
     * day 0, a call on day 7 clears and a call on day 5 does nothing.
     */
    public static void checkToClearOldData(final Context applicationContext) {
        final SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(SINGLE_BACKGROUND_CACHE_FILE, Context.MODE_PRIVATE);
        long lastDelete = sharedPreferences.getLong("last_delete", 0);
        if (lastDelete + TimeUnit.DAYS.toMillis(6) < System.currentTimeMillis()) {
            // Clearing also erases last_delete, so the new timestamp is written in a separate
            // commit after this one, not before it.
            sharedPreferences.edit().clear().commit();
            sharedPreferences.edit().putLong("last_delete", System.currentTimeMillis()).commit();
            Timber.d("preform shared preferences SINGLE_BACKGROUND_CACHE_FILE , last delete :" + Long.toString(sharedPreferences.getLong("last_delete", 0)) + " TimeUnit.DAYS.toMillis(1)" + Long.toString(TimeUnit.DAYS.toMillis(1)) + " System.currentTimeMillis()" + Long.toString(System.currentTimeMillis()));
        }

    }

    public static void clearAll(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SINGLE_BACKGROUND_CACHE_FILE, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }

    /**
     * Returns null when no URL was cached for the section or the file has been cleared since.
     */
    public static String getBackgroundUrlPerSection(Context context, String section) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SINGLE_BACKGROUND_CACHE_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(section, null);
    }

    public static void cacheBackgroundUrlPerSection(Context context, String section, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SINGLE_BACKGROUND_CACHE_FILE, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(section, url);
        editor.commit();
    }

    public static void cacheYoutubeProps(Context context, YouTubeProps youTubeProps) {
        cacheYoutubeProps(context, youTubeProps.getYoutube_cue(), youTubeProps);
    }

    /**
     * Stores the props as JSON under the given key and replaces any earlier entry; the
     * one-argument overload uses the props' own youtube cue as the key.
     */
    public static void cacheYoutubeProps(Context context, String key, YouTubeProps youTubeProps) {
        SharedPreferences props = context.getSharedPreferences(CACHED_YOUTUBE_PROPS, Context.MODE_PRIVATE);
        Editor editor = props.edit();
        Gson gson = new Gson();
        String s = gson.toJson(youTubeProps);
        editor.putString(key, s);
        if (youTubeProps != null)
            Timber.i("cacheYoutubeProps :" + youTubeProps.getYoutube_cue());
        editor.commit();
    }

    public static YouTubeProps getCacheYoutubeProps(Context context, String key) {
        Timber.i("getCacheYoutubeProps :" + key);
        SharedPreferences props = context.getSharedPreferences(CACHED_YOUTUBE_PROPS, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String s = props.getString(key, null);
        if (s == null) {
            return null;
        } else {
            try {
                Type type = new TypeToken<YouTubeProps>() {
                }.getType();
                return gson.fromJson(s, type);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return null;
            }
        }
    }

    public static ArrayList<YouTubeProps> getPlaylistVideos(Context context, String playlistName) {
        SharedPreferences props = context.getSharedPreferences(PLAYLIST_DATA_FILE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String s = props.getString(playlistName, null);
        if (s == null) {
            return null;
        } else {
            try {
                // The anonymous TypeToken subclass keeps the element type, so Gson builds
                // YouTubeProps objects rather than untyped maps.
                Type type = new TypeToken<ArrayList<YouTubeProps>>() {
                }.getType();
                return gson.fromJson(s, type);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Overwrites the wrapper's metadata with an absolute expiry time in milliseconds, then stores
     * the wrapper as JSON under its own key. For days = 3 saved at time T, the metadata becomes T
     * + 259,200,000.
     */
    public static void cacheRequests(Context context, ItemWrapper<List<YouTubeProps>, Long> listItemWrapper, int days) {
        SharedPreferences props = context.getSharedPreferences(YOUTUBE_API_REQUEST_FILE, Context.MODE_PRIVATE);
        long timeToInvalidate = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days);

        listItemWrapper.setMetaData(timeToInvalidate);
        Timber.i("cache key: " + listItemWrapper.getKey() + " timeToInvalidate :" + Long.toString(timeToInvalidate));
        Editor editor = props.edit();
        Gson gson = new Gson();
        String s = gson.toJson(listItemWrapper);
        editor.putString(listItemWrapper.getKey(), s);
        editor.commit();
    }

    /**
     * Returns the wrapper stored under requestKey only while the current time is not past its
     * expiry metadata. An expired entry yields null but stays in the file until it is overwritten.
     * A missing key, unparsable JSON or a missing expiry value (whose unboxing throws inside the
     * try) also yield null.
     */
    public static ItemWrapper<List<YouTubeProps>, Long> getCachedRequests(Context context, String requestKey) {
        SharedPreferences props = context.getSharedPreferences(YOUTUBE_API_REQUEST_FILE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String s = props.getString(requestKey, null);
        if (s == null) {
            return null;
        } else {
            try {
                Type type = new TypeToken<ItemWrapper<ArrayList<YouTubeProps>, Long>>() {
                }.getType();
                ItemWrapper<ArrayList<YouTubeProps>, Long> cachedRequest = gson.fromJson(s, type);
                if (cachedRequest == null) {
                    return null;
                } else if (System.currentTimeMillis() > cachedRequest.getMetaData()) {
                    // the cached entry is past its expiry time
                    Timber.i("cache key: " + requestKey + " with timeToInvalidate :" + Long.toString(cachedRequest.getMetaData()) + "were invalidate");
                    return null;
                } else {
                    // The list is parsed as an ArrayList, and the raw cast returns it under the
                    // declared List type.
                    return (ItemWrapper) cachedRequest;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return null;
            }
        }
    }
}
