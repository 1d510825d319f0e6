package com.kossover.core.flow;

/**
 * A screen that handles the back key.
 */
public interface IOnBack {

    /**
     * @return true when the activity may pop the screen, false when the screen consumed the press
     */
    boolean onBackPressed();
}
