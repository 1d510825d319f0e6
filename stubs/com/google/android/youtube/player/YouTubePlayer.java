// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubePlayer): the player
// interface and its initialisation callbacks.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    void play();

    void pause();

    void release();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }
}
