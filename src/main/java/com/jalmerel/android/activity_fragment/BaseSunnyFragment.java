package com.jalmerel.android.activity_fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.kossover.core.flow.EditorCompletionCallBack;
import com.kossover.core.flow.ShareCompletionCallBack;
import com.kossover.core.flow.models.PostCreationData;

/**
 * Base of the app's screens. Reads "baseParentId" (the container that new screens are pushed
 * into) and "isBaseFragment" from its arguments, and pushes screens on the activity's back stack.
 */
public class BaseSunnyFragment extends Fragment {

    public static final int SUNNY_APP_PERMISSIONS_REQUEST = 101;

    private static final String[] SUNNY_APP_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};

    protected boolean isBaseFragment = false;
    private int baseParentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            baseParentId = getArguments().getInt("baseParentId");
            isBaseFragment = getArguments().getBoolean("isBaseFragment");
        }
    }

    public int getBaseParentId() {
        return baseParentId;
    }

    /**
     * True lets the activity pop the back stack; false means this fragment consumed back.
     */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Asks for camera, microphone and location when one of them is missing; the results come back
     * to onRequestPermissionsResult with SUNNY_APP_PERMISSIONS_REQUEST.
     */
    boolean isPermissionGrantedForRecording() {
        for (String permission : SUNNY_APP_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(SUNNY_APP_PERMISSIONS, SUNNY_APP_PERMISSIONS_REQUEST);
                return false;
            }
        }
        return true;
    }

    void addMainCameraFragment(int baseParentId, PostCreationData postCreationData) {
        MainCameraFragment mainCameraFragment = new MainCameraFragment();
        mainCameraFragment.setPostCreationData(postCreationData);
        addFragmentToBackStack(baseParentId, mainCameraFragment, new Bundle());
    }

    void addFullOptionsStyleEditorFragmentToBackStack(int baseParentId, PostCreationData postCreationData,
                                                      EditorCompletionCallBack editorCompletionCallBack) {
        FullOptionsEditorFragment editorFragment = new FullOptionsEditorFragment();
        editorFragment.setPostCreationData(postCreationData);
        editorFragment.setEditorCompletionCallBack(editorCompletionCallBack);
        addFragmentToBackStack(baseParentId, editorFragment, new Bundle());
    }

    /**
     * This program has no share screen, so the share ends as cancelled.
     */
    void addShareFragment(int baseParentId, PostCreationData postCreationData,
                          ShareCompletionCallBack shareCompletionCallBack) {
        shareCompletionCallBack.onCanceled(true);
    }

    public void addProfileFragmentToBackStack(int baseParentId, String userId) {
        Bundle arguments = new Bundle();
        arguments.putString("userId", userId);
        addFragmentToBackStack(baseParentId, new ProfileFragment(), arguments);
    }

    private void addFragmentToBackStack(int baseParentId, Fragment fragment, Bundle arguments) {
        arguments.putInt("baseParentId", baseParentId);
        fragment.setArguments(arguments);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(baseParentId, fragment)
                .addToBackStack(null)
                .commit();
    }
}
