package com.jalmerel.android.adapters;

/**
 * Interface definition that adapters displaying feeds, will implement
 */

public interface IFeedAdapter {

    /**
     * Callback that gets executed when fetching all posts is completed
     */
    void onStoriesFetchCompleted();

    /**
     * Notification that the underlying data set has changed
     */

    void notifyDataSetChanged();

}
