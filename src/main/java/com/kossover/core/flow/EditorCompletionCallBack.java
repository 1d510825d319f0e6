package com.kossover.core.flow;

import com.kossover.core.flow.models.PostCreationData;

/**
 * How the post editor ended.
 */
public interface EditorCompletionCallBack {

    void onComplete(PostCreationData postCreationData);

    /**
     * @param code the failure code, may be null
     */
    void onFailed(String code);

    void onCanceled(boolean canceled);
}
