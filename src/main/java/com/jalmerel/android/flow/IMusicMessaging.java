package com.jalmerel.android.flow;

import com.kossover.core.api.Models.YouTubeProps;

import java.util.ArrayList;

/**
 * Messages about the floating music player that the activities answer.
 */
public interface IMusicMessaging {

    void serviceStartUp(ArrayList<YouTubeProps> youTubeProps);

    void checkAndAskForOverlay();

    void openSettingsWriteAction();
}
