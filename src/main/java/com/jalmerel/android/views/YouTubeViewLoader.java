/*
 * Places a YouTube player fragment in a new frame added to a given parent view, and hands the
 * initialized player to a callback. loadView must run before initPlayer, since initPlayer uses the
 * fragment that loadView creates; resumePlayer and pausePlayer do nothing until initialization has
 * succeeded. removePlayerFragment undoes loadView, after which loadView builds a fresh container
 * and fragment.
 */
package com.jalmerel.android.views;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.jalmerel.android.configuration.youtube.DeveloperKey;
import com.kossover.core.api.Models.YouTubeProps;

/**
 * Shows the YouTube player for the chosen video over the camera: a player fragment on the
 * activity's back stack, in a container added to the camera's view.
 */
public class YouTubeViewLoader {

    public interface YouTubePlayerAvailable {
        void success(YouTubePlayer player);

        void failed();
    }

    private final Fragment hostFragment;
    private final ViewGroup parentView;
    private FrameLayout playerContainer;
    private YouTubePlayerSupportFragment playerFragment;
    private YouTubePlayer player;

    public YouTubeViewLoader(Fragment hostFragment, ViewGroup parentView) {
        this.hostFragment = hostFragment;
        this.parentView = parentView;
    }

    public YouTubeViewLoader loadView() {
        // Repeated calls reuse the existing fragment, so loading twice adds one container and one
        // back stack entry.
        if (playerFragment == null) {
            playerContainer = new FrameLayout(parentView.getContext());
            // The generated id gives the transaction a container to place the fragment in; a new
            // frame has no id otherwise.
            playerContainer.setId(View.generateViewId());
            parentView.addView(playerContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            playerFragment = YouTubePlayerSupportFragment.newInstance();
            hostFragment.getActivity().getSupportFragmentManager().beginTransaction()
                    .add(playerContainer.getId(), playerFragment)
                    .addToBackStack(null)
                    .commit();
        }
        return this;
    }

    public void initPlayer(final YouTubePlayerAvailable youTubePlayerAvailable, final YouTubeProps youTubeProps) {
        // The API key is read from preferences on each call; the player cues rather than plays the
        // video, so playback waits for play().
        playerFragment.initialize(DeveloperKey.getInstance(hostFragment.getContext()).getDeveloperKey(), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                player = youTubePlayer;
                player.cueVideo(youTubeProps.getYoutube_cue());
                youTubePlayerAvailable.success(player);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                youTubePlayerAvailable.failed();
            }
        });
    }

    public void resumePlayer() {
        if (player != null) {
            player.play();
        }
    }

    public void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    public void removePlayerFragment(ViewGroup parent) {
        if (playerFragment != null) {
            // Clearing the fragment and the player lets loadView build a new pair, and makes
            // resume and pause do nothing until then.
            hostFragment.getActivity().getSupportFragmentManager().beginTransaction().remove(playerFragment).commit();
            parent.removeView(playerContainer);
            playerFragment = null;
            player = null;
        }
    }
}
