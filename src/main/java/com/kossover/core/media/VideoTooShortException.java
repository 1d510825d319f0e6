package com.kossover.core.media;

/**
 * Thrown when a recording is stopped too soon to give a usable video; the file is already deleted.
 */
public class VideoTooShortException extends Exception {

    public VideoTooShortException() {
        super("Video is too short");
    }
}
