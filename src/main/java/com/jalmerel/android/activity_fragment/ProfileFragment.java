/*
 * Shows a profile page whose only content is the user id passed in the arguments, as
 * addProfileFragmentToBackStack supplies it.
 */
package com.jalmerel.android.activity_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmerel.android.R;

/**
 * The profile page of the user given as "userId".
 */
public class ProfileFragment extends BaseSunnyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be set before the view is made, as addProfileFragmentToBackStack
        // does, since the user id is read from them.
        View view = inflater.inflate(R.layout.profile_fragment_inflater, container, false);
        ((TextView) view.findViewById(R.id.profile_user_id)).setText(getArguments().getString("userId"));
        return view;
    }
}
