package com.kossover.core.api.callbacks;

/**
 * Progress of a sequence of stories in the player.
 */
public interface IStoriesPlayerManager {

    void onStoriesStarted();

    void onStoryDone();

    void onStoriesCompletion();
}
