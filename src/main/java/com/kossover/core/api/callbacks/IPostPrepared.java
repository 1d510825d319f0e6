package com.kossover.core.api.callbacks;

/**
 * Progress of a post shown in the player.
 */
public interface IPostPrepared {

    void onPostCompletion();

    void onPostLoaded();
}
