package com.jalmerel.ontop.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.kossover.core.api.Models.YouTubeProps;

import java.util.ArrayList;

/**
 * Playlists kept in a private SharedPreferences file as Gson JSON: the list of names under one
 * key, and each playlist's videos under its name.
 */
public class StorePlaylistsHelper {
    public static String PLAYLIST_MAIN = "main";
    public static String PLAYLIST_CURRENT = "current";
    private static String PLAYLISTS_FILE = "playlists_file";
    private static String PLAYLIST_NAMES = "playlist_names";

    public static ArrayList<String> getPlaylistNames(Context context) {
        String s = context.getSharedPreferences(PLAYLISTS_FILE, Context.MODE_PRIVATE).getString(PLAYLIST_NAMES, null);
        return new Gson().fromJson(s, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static void setPlayListNames(Context context, ArrayList<String> playListNames) {
        store(context, PLAYLIST_NAMES, playListNames);
    }

    /**
     * Appends the videos to the named playlist, creating it when missing (also with no videos).
     */
    public static void addToPlayList(Context context, ArrayList<YouTubeProps> youTubeProps, String playlistName) {
        ArrayList<YouTubeProps> playlist = getPlaylistVideos(context, playlistName);
        if (playlist == null) {
            playlist = new ArrayList<>();
        }
        playlist.addAll(youTubeProps);
        store(context, playlistName, playlist);
    }

    /**
     * Null when the playlist does not exist.
     */
    public static ArrayList<YouTubeProps> getPlaylistVideos(Context context, String playlistName) {
        String s = context.getSharedPreferences(PLAYLISTS_FILE, Context.MODE_PRIVATE).getString(playlistName, null);
        return new Gson().fromJson(s, new TypeToken<ArrayList<YouTubeProps>>() {
        }.getType());
    }

    private static void store(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PLAYLISTS_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(key, new Gson().toJson(value));
        editor.commit();
    }
}
