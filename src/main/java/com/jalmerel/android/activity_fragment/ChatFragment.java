/*
 * Shows the chats page, a fixed layout with no logic of its own beyond BaseSunnyFragment.
 */
package com.jalmerel.android.activity_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmerel.android.R;

/**
 * The chats page.
 */
public class ChatFragment extends BaseSunnyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False leaves attaching the view to the fragment manager, which puts it in the container.
        return inflater.inflate(R.layout.chat_fragment_inflater, container, false);
    }
}
