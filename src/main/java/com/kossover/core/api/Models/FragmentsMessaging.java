package com.kossover.core.api.Models;

import com.kossover.core.api.callbacks.IChat;

/**
 * Requests that fragments and views send to their hosting activity.
 */
public interface FragmentsMessaging {

    void setFullscreen(boolean fullscreen);

    void lockToCurrentFragment();

    void unlockToCurrentFragment();

    /**
     * Pops the top screen off the activity's back stack.
     */
    void popCurrentFragment();

    void hideActionBar();

    void checkAndAskForOverlay();

    void showActionBar();

    void setStatusBarColor(int colorResId);

    void setStatusBarTranslucent(boolean makeTranslucent);

    void releaseCameraOnBaseCameraFragment();

    void attachCameraOnBaseCameraFragment();

    void backToChatFragment(int operation);

    void startMessagePost(String userId, IChat iChat, int operation);

    void goToFeedFragment();

    void goToProfileFragment();

    void lockToDisplayPosts();

    void goToCameraFragment();

    int getCurrentFragemntIndex();
}
