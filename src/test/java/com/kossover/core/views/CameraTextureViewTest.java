/*
 * Tests CameraTextureView under Robolectric, using a Camera shadow that acts as the device's
 * camera. setUp registers one back camera whose sensor is turned 90° and a high-quality camcorder
 * profile, then builds the view. The tests check three things. A captured photo is rotated for the
 * sensor. A recording stopped after 500 ms throws VideoTooShortException and ends recording. A
 * max-duration event from the recorder completes the recording and leaves an .mp4 file URI under
 * the app's files folder.
 */
package com.kossover.core.views;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;

import com.kossover.core.flow.RecordCompletionCallBack;
import com.kossover.core.media.VideoTooShortException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTextureViewTest.JpegCamera.class)
public class CameraTextureViewTest {

    /** Acts as the device: hands the JPEG callback a real 20x10 photo. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 20×10 bitmap is compressed to JPEG at quality 90 and passed straight to the jpeg
            // callback. The shutter and raw callbacks are never called.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /**
     * Count the recordStarted and recordCompleted callbacks.
     */
    private final int[] started = new int[1];
    private final int[] completed = new int[1];
    private final RecordCompletionCallBack callBack = new RecordCompletionCallBack() {
        @Override
        public void recordCompleted() {
            completed[0]++;
        }

        @Override
        public void recordStarted() {
            started[0]++;
        }
    };
    private CameraTextureView view;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Because of this 90° orientation, the 20×10 photo must reach ICapture as 10×20.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Profile for camera 0 at QUALITY_HIGH, with 1280×720 video at 30 fps and a 5,000,000 bit
        // rate.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_HIGH, 2, 2, 5000000, 30, 1280, 720, 3, 96000, 44100, 1));
        view = new CameraTextureView(RuntimeEnvironment.getApplication(), 4);
    }

    @Test
    public void capturedPhotoReachesICaptureTurnedForTheSensor() {
        final Bitmap[] captured = new Bitmap[1];
        view.iCapture = new ICapture() {
            @Override
            public void onImageCapture(Bitmap capturedImage) {
                captured[0] = capturedImage;
            }
        };
        // The shadow calls the jpeg callback right away, so the bitmap has arrived by the time
        // captureImage returns.
        view.captureImage();
        assertEquals(10, captured[0].getWidth());
        assertEquals(20, captured[0].getHeight());
    }

    @Test
    public void videoStoppedWithinASecondIsTooShort() {
        assertTrue(view.startRecording(callBack, 15));
        // 500 ms is below the one-second minimum this test expects.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        try {
            view.stopRecordingVideo();
            fail("expected VideoTooShortException");
        } catch (VideoTooShortException expected) {
            // Even when the stop throws, the view has left its recording state.
            assertFalse(view.isRecording());
        }
    }

    @Test
    public void recordingStopsAtMaxDurationAndGivesTheFileUri() throws Exception {
        assertTrue(view.startRecording(callBack, 15));
        assertEquals(1, started[0]);
        // Reads the private mediaRecorder field and takes its Robolectric shadow, to inspect its
        // settings and reach its info listener.
        ShadowMediaRecorder recorder = Shadow.extract(ReflectionHelpers.getField(view, "mediaRecorder"));
        // The 15 s passed to startRecording reaches the recorder as 15000 ms.
        assertEquals(15000, recorder.getMaxDuration());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        // Plays the recorder reporting that the maximum duration was reached, which must call
        // recordCompleted once.
        recorder.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(1, completed[0]);
        // After 15 s this stop is long enough and must not throw.
        view.stopRecordingVideo();
        Uri uri = view.getVideoFileUri();
        assertEquals("file", uri.getScheme());
        assertTrue(uri.getPath().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
        assertTrue(uri.getPath().endsWith(".mp4"));
    }
}
