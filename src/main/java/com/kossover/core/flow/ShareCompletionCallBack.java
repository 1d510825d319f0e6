/*
 * Three outcomes a share screen reports to its caller: finished with post data, canceled, or
 * failed with a message.
 */
package com.kossover.core.flow;

import com.kossover.core.flow.models.PostCreationData;

/**
 * How the share screen ended.
 */
public interface ShareCompletionCallBack {

    void onComplete(PostCreationData postCreationData);

    void onCanceled(boolean canceled);

    void onFailed(String msg);
}
