// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubePlayerSupportFragment):
// a support Fragment whose view is a plain TextView showing the cued video id. initialize reports (through the main
// looper) a player that remembers the cued video; an empty developer key fails with DEVELOPER_KEY_INVALID.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static final String TAG = "YouTubePlayer";
    private String cuedVideoId;
    private TextView videoView;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final boolean keyGiven = developerKey != null && !developerKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (keyGiven) {
                listener.onInitializationSuccess(this, new Player(), false);
            } else {
                listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new TextView(inflater.getContext());
        showCuedVideo();
        return videoView;
    }

    private void showCuedVideo() {
        if (videoView != null) {
            videoView.setText(cuedVideoId == null ? "" : cuedVideoId);
        }
    }

    /** The player: it remembers the cued video, which the fragment's view shows; play and pause are logged. */
    private class Player implements YouTubePlayer {
        @Override
        public void cueVideo(String videoId) {
            cuedVideoId = videoId;
            showCuedVideo();
        }

        @Override
        public void play() {
            Log.d(TAG, "play " + cuedVideoId);
        }

        @Override
        public void pause() {
            Log.d(TAG, "pause " + cuedVideoId);
        }

        @Override
        public void release() {
            cuedVideoId = null;
            showCuedVideo();
        }
    }
}
