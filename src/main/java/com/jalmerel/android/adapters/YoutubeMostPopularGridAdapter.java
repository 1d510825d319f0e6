package com.jalmerel.android.adapters;

import android.content.Context;

import com.google.api.services.youtube.model.Video;
import com.kossover.core.api.Models.YouTubeProps;

import java.util.List;

/**
 * Grid of the most popular YouTube videos; cell i shows video i.
 */
public class YoutubeMostPopularGridAdapter extends YoutubeGridAdapter {

    public YoutubeMostPopularGridAdapter(Context context, List<Video> list) {
        super(context);
        for (Video video : list) {
            videos.add(new YouTubeProps(video));
        }
    }
}
