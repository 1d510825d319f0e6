/*
 * Shows the music page, a fixed layout with no logic of its own beyond BaseSunnyFragment.
 */
package com.jalmerel.android.activity_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmerel.android.R;

/**
 * The music page.
 */
public class MusicListFragment extends BaseSunnyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned unattached; the fragment manager puts it in the container.
        return inflater.inflate(R.layout.music_fragment_inflater, container, false);
    }
}
