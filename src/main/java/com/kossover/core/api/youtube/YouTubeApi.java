package com.kossover.core.api.youtube;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;

/**
 * Builds the YouTube Data API client for the tasks of this package.
 */
class YouTubeApi {

    /**
     * Root URL of the API when set (e.g. "http://127.0.0.1:8080/"); read on every call.
     */
    static final String ROOT_URL_PROPERTY = "youtube.api.root";

    static YouTube create() {
        YouTube.Builder builder = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setApplicationName("kossover-core");
        String rootUrl = System.getProperty(ROOT_URL_PROPERTY);
        if (rootUrl != null) {
            builder.setRootUrl(rootUrl);
        }
        return builder.build();
    }
}
