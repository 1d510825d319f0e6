/*
 * Carries one post in progress as a mutable holder. User id and post type are fixed at
 * construction; the capture, video, image and YouTube details are filled by setters as the flow
 * moves on. The copy constructor is shallow: the bitmaps, Uri, YouTubeProps and SunnyAskModel are
 * shared with the source, so recycling a bitmap or changing the props through one copy affects the
 * other.
 */
package com.kossover.core.flow.models;

import android.graphics.Bitmap;
import android.net.Uri;

import com.kossover.core.api.Models.SunnyAskModel;
import com.kossover.core.api.Models.YouTubeProps;

/**
 * The post being made, handed from the camera to the editor and the upload.
 */
public class PostCreationData {

    /**
     * Longest video a post may record, in seconds.
     */
    private static final int MAX_SECONDS_VIDEO = 15;

    /**
     * userId and postType have no setters, so they keep the values given to the constructor.
     */
    private String userId;
    private String postType;
    private YouTubeProps youTubeProps;
    /**
     * CameraFragment.CaptureMode.toString() value.
     */
    private String captureMode;
    private int cameraId;
    private Uri videoFileUri;
    private int videoRotation;
    private Bitmap capturedImage;
    private Bitmap videoCoverImage;
    private String snapMode;
    private SunnyAskModel sunnyAskModel;

    /**
     * Every other field starts as null, 0 or false until its setter runs.
     */
    public PostCreationData(String userId, String postType) {
        this.userId = userId;
        this.postType = postType;
    }

    /**
     * Copies field by field; a field added to the class must also be added here, or copies will
     * drop it without any error.
     */
    public PostCreationData(PostCreationData other) {
        this.userId = other.userId;
        this.postType = other.postType;
        this.youTubeProps = other.youTubeProps;
        this.captureMode = other.captureMode;
        this.cameraId = other.cameraId;
        this.videoFileUri = other.videoFileUri;
        this.videoRotation = other.videoRotation;
        this.capturedImage = other.capturedImage;
        this.videoCoverImage = other.videoCoverImage;
        this.snapMode = other.snapMode;
        this.sunnyAskModel = other.sunnyAskModel;
    }

    public String getUserId() {
        return userId;
    }

    public String getPostType() {
        return postType;
    }

    /**
     * Returns the class-wide constant 15 for every instance, whatever the post type or capture
     * mode.
     */
    public int getMaxSecondsVideo() {
        return MAX_SECONDS_VIDEO;
    }

    public YouTubeProps getYouTubeProps() {
        return youTubeProps;
    }

    public void setYouTubeProps(YouTubeProps youTubeProps) {
        this.youTubeProps = youTubeProps;
    }

    public String getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(String captureMode) {
        this.captureMode = captureMode;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public Uri getVideoFileUri() {
        return videoFileUri;
    }

    public void setVideoFileUri(Uri videoFileUri) {
        this.videoFileUri = videoFileUri;
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    public Bitmap getCapturedImage() {
        return capturedImage;
    }

    public void setCapturedImage(Bitmap capturedImage) {
        this.capturedImage = capturedImage;
    }

    public Bitmap getVideoCoverImage() {
        return videoCoverImage;
    }

    public void setVideoCoverImage(Bitmap videoCoverImage) {
        this.videoCoverImage = videoCoverImage;
    }

    public void setSnapMode(String snapMode) {
        this.snapMode = snapMode;
    }

    public SunnyAskModel getSunnyAskModel() {
        return sunnyAskModel;
    }
}
