// Stand-in for the scene engine (an AndEngine scene hosted in a fragment): the engine is not rebuilt,
// so its view is one plain View created for the fragment's context.
package com.kossover.core.scenes;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseSceneActivity {

    private final Fragment fragment;
    private View andEngineView;

    public BaseSceneActivity(Fragment fragment) {
        this.fragment = fragment;
    }

    public View getAndEngineView() {
        if (andEngineView == null) {
            andEngineView = new View(fragment.getContext());
        }
        return andEngineView;
    }
}
