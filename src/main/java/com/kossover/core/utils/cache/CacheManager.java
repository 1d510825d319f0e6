package com.kossover.core.utils.cache;

import java.io.File;

/**
 * Types shared by the file caches.
 */
public class CacheManager {

    public interface ICacheCallback {
        /**
         * @param file the local file, or null when it could not be fetched
         */
        void getCachedFile(File file);
    }
}
