package com.kossover.core.flow;

/**
 * Progress of a video recording; recordCompleted comes when the maximum duration is reached.
 */
public interface RecordCompletionCallBack {

    void recordCompleted();

    void recordStarted();
}
