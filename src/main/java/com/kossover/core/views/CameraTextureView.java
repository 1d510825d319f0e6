package com.kossover.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.WindowManager;

import com.kossover.core.flow.RecordCompletionCallBack;
import com.kossover.core.media.VideoTooShortException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * Camera preview that also takes photos and records videos with android.hardware.Camera.
 * The preview starts once the surface texture is available. Recording may be started off the UI
 * thread, so the camera and recorder state changes are synchronized.
 */
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final long MIN_VIDEO_MILLIS = 1000;

    /**
     * Receives the bitmap of the next captureImage, or null when it failed.
     */
    public ICapture iCapture;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private int currentCameraId;
    private boolean flash;
    private volatile boolean recording;
    private long recordingStartTime;
    private File videoFile;

    /**
     * An id that is not a camera index opens the back camera.
     */
    public CameraTextureView(Context context, int cameraId) {
        super(context);
        if (cameraId >= 0 && cameraId < Camera.getNumberOfCameras()) {
            currentCameraId = cameraId;
        } else {
            currentCameraId = Math.max(findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK), 0);
        }
        setSurfaceTextureListener(this);
        openCamera();
    }

    public int getCurrentCameraId() {
        return currentCameraId;
    }

    public boolean isFlash() {
        return flash;
    }

    public boolean isRecording() {
        return recording;
    }

    public Uri getVideoFileUri() {
        return Uri.fromFile(videoFile);
    }

    public synchronized void reloadCamera() {
        releaseCamera();
        openCamera();
        startPreview(getSurfaceTexture());
    }

    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Frees the recorder and gives the camera back to this view.
     */
    public synchronized void releaseMediaRecorder() {
        recording = false;
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    /**
     * The flag changes even when the camera has no torch, so the flash button still toggles.
     */
    public synchronized void toggleFlash() {
        flash = !flash;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = flash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Switches between the back and the front camera; stays put when there is no other one.
     */
    public synchronized void changeCameraFacing() {
        int otherFacing = getCameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int otherId = findCameraId(otherFacing);
        if (otherId == -1) {
            return;
        }
        releaseCamera();
        currentCameraId = otherId;
        openCamera();
        startPreview(getSurfaceTexture());
    }

    /**
     * Takes a JPEG photo and hands it, upright, to iCapture. The preview is restarted afterwards,
     * since taking a picture stops it.
     */
    public synchronized void captureImage() {
        if (camera == null) {
            iCapture.onImageCapture(null);
            return;
        }
        final int rotation = getImageRotation();
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera pictureCamera) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null && rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    if (camera != null) {
                        camera.startPreview();
                    }
                    iCapture.onImageCapture(bitmap);
                }
            });
        } catch (RuntimeException e) {
            Timber.e(e, "takePicture failed");
            iCapture.onImageCapture(null);
        }
    }

    /**
     * Records into a new mp4 file in the app's files folder. The callback (a
     * RecordCompletionCallBack) hears recordStarted once the recorder runs and recordCompleted when
     * maxSeconds is reached. Returns false when the recorder could not start.
     */
    public synchronized boolean startRecording(Object callback, int maxSeconds) {
        final RecordCompletionCallBack recordCompletionCallBack = (RecordCompletionCallBack) callback;
        if (camera == null) {
            return false;
        }
        videoFile = new File(getContext().getFilesDir(), "video_" + System.currentTimeMillis() + ".mp4");
        try {
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_HIGH));
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            mediaRecorder.setOrientationHint(getImageRotation());
            mediaRecorder.setMaxDuration(maxSeconds * 1000);
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        recordCompletionCallBack.recordCompleted();
                    }
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "failed to start recording");
            releaseMediaRecorder();
            return false;
        }
        recordingStartTime = SystemClock.elapsedRealtime();
        recording = true;
        recordCompletionCallBack.recordStarted();
        return true;
    }

    /**
     * Stops the recording. Under one second, or when the recorder has no valid video to finish,
     * the file is deleted and VideoTooShortException is thrown.
     */
    public synchronized void stopRecordingVideo() throws VideoTooShortException {
        boolean tooShort = SystemClock.elapsedRealtime() - recordingStartTime < MIN_VIDEO_MILLIS;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Timber.e(e, "recorder stopped with no valid video");
            tooShort = true;
        } finally {
            releaseMediaRecorder();
        }
        if (tooShort) {
            videoFile.delete();
            throw new VideoTooShortException();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (this) {
            startPreview(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (this) {
            if (camera != null) {
                camera.stopPreview();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void openCamera() {
        flash = false;
        try {
            camera = Camera.open(currentCameraId);
        } catch (RuntimeException e) {
            Timber.e(e, "camera %d could not be opened", currentCameraId);
        }
    }

    private void startPreview(SurfaceTexture surface) {
        if (camera == null || surface == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
            int rotation = getImageRotation();
            // the front preview is mirrored, so it turns the other way
            camera.setDisplayOrientation(getCameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - rotation) % 360 : rotation);
            camera.startPreview();
        } catch (IOException e) {
            Timber.e(e, "preview could not start");
        }
    }

    /**
     * Degrees clockwise that turn the camera's image upright for the current display rotation.
     */
    private int getImageRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int displayDegrees = windowManager.getDefaultDisplay().getRotation() * 90;
        Camera.CameraInfo info = getCameraInfo();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + displayDegrees) % 360;
        }
        return (info.orientation - displayDegrees + 360) % 360;
    }

    private Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraId, info);
        return info;
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
