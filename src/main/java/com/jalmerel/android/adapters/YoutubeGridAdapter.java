/*
 * Turns a list of YouTube search results into YouTubeProps and shows each one's description in a
 * grid cell; the protected constructor and list let a subclass fill the same list from another
 * result type.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.api.services.youtube.model.SearchResult;
import com.jalmerel.android.R;
import com.kossover.core.api.Models.YouTubeProps;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of YouTube search results; cell i shows result i.
 */
public class YoutubeGridAdapter extends BaseAdapter {

    /**
     * Filled by the constructors; cell positions and ids index straight into it.
     */
    protected final List<YouTubeProps> videos = new ArrayList<>();
    private final LayoutInflater inflater;

    protected YoutubeGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public YoutubeGridAdapter(Context context, List<SearchResult> results) {
        this(context);
        for (SearchResult result : results) {
            videos.add(new YouTubeProps(result));
        }
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no cell to recycle, so one is inflated without
        // attaching; recycled cells only get their title reset.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.youtube_grid_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.youtube_title)).setText(videos.get(position).getYoutube_description());
        return convertView;
    }
}
