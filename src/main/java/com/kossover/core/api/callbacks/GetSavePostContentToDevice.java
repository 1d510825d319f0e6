package com.kossover.core.api.callbacks;

/**
 * Result of saving a post's media to a file.
 */
public interface GetSavePostContentToDevice {

    /**
     * @param savedPath the saved file's path, or null when saving failed
     */
    void onComplete(String savedPath);
}
