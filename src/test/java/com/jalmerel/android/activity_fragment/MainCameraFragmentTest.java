/*
 * Drives MainCameraFragment under Robolectric, starting from the feed's start-story button.
 * openCamera prepares the device and the app, then returns the controller, and top() takes the
 * camera screen as the last fragment in the manager. Each test calls open() first, which fills the
 * controller, activity and camera fields for that test. startPreview hands the preview a surface
 * texture and calls its listener the way the system would, then reads the view's private camera
 * field to inspect the shadow camera. Photo, video and gallery results are read back through
 * editorData, which works only once the editor fragment is on top.
 */
package com.jalmerel.android.activity_fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.jalmerel.android.R;
import com.jalmerel.android.TestSupport;
import com.kossover.core.flow.models.PostCreationData;
import com.kossover.core.views.CameraTextureView;
import com.kossover.core.views.CameraTextureViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import youtubeapi.LocalYouTubeApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera and its YouTube song pick, from the feed's start-story button on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTextureViewTest.JpegCamera.class)
public class MainCameraFragmentTest {

    /**
     * Set per test by open(); the lifecycle test uses it to pause and resume the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The fragment on top right after the start-story click; tests compare it with top() to show
     * that no editor was pushed.
     */
    private MainCameraFragment camera;

    /**
     * The device (a back and a front camera, permissions as given) and the app: MainActivity with
     * the sample data, where the feed's start-story button pushes the camera screen.
     */
    static ActivityController<MainActivity> openCamera(boolean permitted) throws Exception {
        // Sign-in, cameras and profile all come before the activity is built, so they are in place
        // by the time the click opens the camera screen.
        TestSupport.signInWithSampleData();
        // Back camera is id 0 with orientation 90, which the photo test expects back as the
        // display orientation; the front camera is id 1 with 270.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // One QUALITY_HIGH profile, registered for camera id 0 only; its numbers go to
        // Robolectric's profile factory as they stand.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_HIGH, 2, 2, 5000000, 30, 1280, 720, 3, 96000, 44100, 1));
        // With permitted false, nothing is granted, and the permissions test checks that the
        // screen asks for them.
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle(100);
        // The click runs after an idle, and another idle follows it, so the camera fragment is
        // pushed before top() reads it.
        controller.get().findViewById(R.id.start_story_button).performClick();
        TestSupport.idle(100);
        return controller;
    }

    /**
     * Only facing and orientation are set on the CameraInfo; ShadowCamera stores it under the
     * given id.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Takes the last entry of the support manager's list; on an empty list get(-1) throws
     * IndexOutOfBoundsException.
     */
    static Fragment top(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /**
     * Down time and event time are both now, and the event goes straight to the view's
     * dispatchTouchEvent, so the view's own touch handling decides between a tap and a long press.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void open(boolean permitted) throws Exception {
        controller = openCamera(permitted);
        activity = controller.get();
        camera = (MainCameraFragment) top(activity);
    }

    /** The system makes the preview's surface texture available. */
    private ShadowCamera startPreview() {
        // The texture is set on the view before the listener is called, so the preview finds it
        // when the callback starts the camera; 320x420 is only the size passed to the callback.
        CameraTextureView preview = camera.cameraPreview;
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 420);
        // Reads the view's private field named camera, so the shadow belongs to whichever Camera
        // the view opened for this texture.
        return shadowOf((Camera) ReflectionHelpers.getField(preview, "camera"));
    }

    /**
     * Valid only after a capture or pick has pushed FullOptionsEditorFragment; otherwise the cast
     * throws ClassCastException.
     */
    private PostCreationData editorData() {
        return ((FullOptionsEditorFragment) top(activity)).getPostCreationData();
    }

    @Test
    public void previewFlashSwitchAndTapTakesPhotoIntoEditor() throws Exception {
        open(true);
        ShadowCamera back = startPreview();
        assertTrue(back.isPreviewing());
        // 90 is the orientation registered for the back camera in openCamera.
        assertEquals(90, back.getDisplayOrientation());

        ImageButton flash = activity.findViewById(R.id.flash);
        assertEquals(R.drawable.ic_flash_off_white_36dp, shadowOf(flash.getDrawable()).getCreatedFromResId());
        // One click turns the flash on, and the icon's resource id shows it.
        flash.performClick();
        assertEquals(R.drawable.ic_flash_on_white_36dp, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // the front camera starts with its flash off, and the icon follows
        activity.findViewById(R.id.switch_camara).performClick();
        // The switch releases the back camera before it opens id 1 and starts previewing there.
        assertTrue(back.isReleased());
        assertEquals(1, camera.cameraPreview.getCurrentCameraId());
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(camera.cameraPreview, "camera")).isPreviewing());
        assertEquals(R.drawable.ic_flash_off_white_36dp, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // A plain click on record takes a photo and pushes the editor.
        activity.findViewById(R.id.record_button).performClick();
        TestSupport.idle(100);
        PostCreationData photo = editorData();
        assertEquals("image_mode", photo.getCaptureMode());
        // Camera id 1, because the switch above left the front camera active.
        assertEquals(1, photo.getCameraId());
        // the 20x10 JPEG turned upright for the front sensor
        assertEquals(10, photo.getCapturedImage().getWidth());
        assertEquals(20, photo.getCapturedImage().getHeight());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeStartsThePreviewAgain() throws Exception {
        open(true);
        ShadowCamera first = startPreview();
        // pause() releases the camera that startPreview made the view open.
        controller.pause();
        assertTrue(first.isReleased());
        controller.resume();
        // resume() opens a new Camera without a second startPreview call, so the field now holds a
        // different object with its own shadow.
        ShadowCamera again = shadowOf((Camera) ReflectionHelpers.getField(camera.cameraPreview, "camera"));
        assertNotSame(first, again);
        assertTrue(again.isPreviewing());
    }

    @Test
    public void longPressRecordsAndReleaseOpensEditorWithVideoUnlessTooShort() throws Exception {
        open(true);
        View record = activity.findViewById(R.id.record_button);
        // frames come only as time passes, so the record animation does not run the clock on
        ShadowChoreographer.setPaused(true);
        touch(record, MotionEvent.ACTION_DOWN, 10, 10);
        TestSupport.idle(1000);
        TestSupport.waitFor(() -> camera.cameraPreview.isRecording());
        // Released as soon as recording starts, so the clip is too short: a toast appears and the
        // camera stays on top.
        touch(record, MotionEvent.ACTION_UP, 10, 10);
        TestSupport.idle(100);
        assertEquals("Video is too short", ShadowToast.getTextOfLatestToast());
        assertFalse(camera.cameraPreview.isRecording());
        assertSame(camera, top(activity));

        touch(record, MotionEvent.ACTION_DOWN, 10, 10);
        TestSupport.idle(1000);
        TestSupport.waitFor(() -> camera.cameraPreview.isRecording());
        ShadowMediaRecorder recorder = Shadow.extract(ReflectionHelpers.getField(camera.cameraPreview, "mediaRecorder"));
        // 15000 ms is the cap the preview puts on the recorder before it starts.
        assertEquals(15000, recorder.getMaxDuration());
        // Two more seconds pass before release, which is enough this time for the editor to open
        // with the video.
        TestSupport.idle(2000);
        touch(record, MotionEvent.ACTION_UP, 10, 10);
        TestSupport.idle(100);
        PostCreationData video = editorData();
        assertEquals("video_mode", video.getCaptureMode());
        assertEquals(camera.cameraPreview.getVideoFileUri(), video.getVideoFileUri());
        // Still one toast, because only the first, short clip showed one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void galleryPickOpensEditorWithPickedImage() throws Exception {
        open(true);
        activity.findViewById(R.id.upload_image_video).performClick();
        // The button starts a chooser for a result; the picker itself is the intent wrapped in
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Intent picker = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The result comes back through the same started intent, with the content Uri as its data,
        // as after a pick in the system UI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.idle(100);
        PostCreationData image = editorData();
        assertEquals("image_mode", image.getCaptureMode());
        // Robolectric's MediaStore hands a bitmap described by the Uri it was read from
        assertTrue(shadowOf(image.getCapturedImage()).getDescription().contains(picked.toString()));
    }

    @Test
    public void withoutPermissionsNothingIsCapturedAndTheyAreRequested() throws Exception {
        open(false);
        View record = activity.findViewById(R.id.record_button);
        // Both a click and a long click are tried, so that neither photo nor video starts without
        // permissions.
        record.performClick();
        record.performLongClick();
        TestSupport.idle(1000);
        assertSame(camera, top(activity));
        assertFalse(camera.cameraPreview.isRecording());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the low 16 bits are compared, because the support library's FragmentActivity puts
        // the fragment's index into the upper bits of a request code that comes from a fragment.
        assertEquals(BaseSunnyFragment.SUNNY_APP_PERMISSIONS_REQUEST, request.requestCode & 0xffff);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
    }

    @Test
    public void songPickShowsMostPopularSearchesAndPlaysThePickedVideo() throws Exception {
        LocalYouTubeApiServer server = LocalYouTubeApiServer.start(new File("stubs/youtube-catalogue.json"));
        // The property is set before open(), so the camera screen's first most-popular load
        // already goes to the local server.
        System.setProperty("youtube.api.root", server.getRootUrl());
        try {
            open(true);
            TextView header = activity.findViewById(R.id.current_search_descriptor);
            GridView grid = activity.findViewById(R.id.youtube_selector_most_popular_grid);
            // Waits until the grid has an adapter, which happens only once the first load has come
            // back.
            TestSupport.waitFor(() -> grid.getAdapter() != null);
            TestSupport.idle(100);
            assertEquals("Most popular videos", header.getText().toString());
            // The catalogue's most-popular list holds five videos, and the first row shows its
            // title.
            assertEquals(5, grid.getAdapter().getCount());
            assertEquals("Paper Lanterns - Night Drive (Official Video)",
                    ((TextView) grid.getChildAt(0).findViewById(R.id.youtube_title)).getText().toString());

            ((TextView) activity.findViewById(R.id.search_youtube_video_edit_text)).setText("northern waltz");
            activity.findViewById(R.id.search_youtube_video_icon).performClick();
            // The search narrows the grid to one result; the header then shows the query.
            TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
            TestSupport.idle(100);
            assertEquals("Results for: northern waltz", header.getText().toString());
            // Tapping the result pushes a YouTube player fragment and hides the tab bar.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            TestSupport.idle(100);
            Fragment player = top(activity);
            assertTrue(player instanceof YouTubePlayerSupportFragment);
            // Here the player's root view is a TextView that shows the picked video's id.
            assertEquals("p9FaUm5CyXi", ((TextView) player.getView()).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
            // A failed search keeps the shown results and what a tap on them picks.
            server.stop();
            ((TextView) activity.findViewById(R.id.search_youtube_video_edit_text)).setText("gone");
            activity.findViewById(R.id.search_youtube_video_icon).performClick();
            // The header switches to the new query even though the request fails.
            TestSupport.waitFor(() -> header.getText().toString().equals("Results for: gone"));
            assertEquals(1, grid.getAdapter().getCount());
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            TestSupport.idle(100);
            // The grid still holds the old result, so the tap plays the same id again.
            assertEquals("p9FaUm5CyXi", ((TextView) top(activity).getView()).getText().toString());
        } finally {
            // Clearing the property in finally keeps later tests from reaching the stopped server.
            System.clearProperty("youtube.api.root");
            server.stop();
        }
    }
}
