/*
 * Base fragment that owns a CameraTextureView preview and drives video recording with it. The
 * preview is released in onPause and reloaded in onResume. startRecordingVideo starts the recorder
 * on a background MediaPrepareTask and runs a record-button animation at the same time; the
 * recorder's completion callback leads to stopRecordingVideo. Subclasses supply
 * resetControllerState, endRecording and notifyPermissionResults. Fields such as circle,
 * flashButton, controllerView and the YouTube views are never assigned here, so they must be set
 * before the methods that use them run. postCreationData carries the capture mode, camera id and
 * maximum video seconds through the creation flow.
 */
package com.jalmerel.android.activity_fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmerel.android.R;
import com.jalmerel.android.configuration.youtube.DeveloperKey;
import com.jalmerel.android.views.YouTubeViewLoader;
import com.kossover.core.api.Models.FragmentsMessaging;
import com.kossover.core.api.youtube.YoutubeSearchTask;
import com.kossover.core.flow.EditorCompletionCallBack;
import com.kossover.core.flow.RecordCompletionCallBack;
import com.kossover.core.flow.models.PostCreationData;
import com.kossover.core.media.VideoTooShortException;
import com.kossover.core.scenes.BaseSceneActivity;
import com.kossover.core.utils.Utils;
import com.kossover.core.utils.cache.FireBaseCacheManager;
import com.kossover.core.views.CameraTextureView;
import com.kossover.core.views.smallviews.Circle;
import com.kossover.core.views.smallviews.CircleAngleAnimation;

import timber.log.Timber;

/**
 * Camera Fragment as parent level. define main logic for camera and record
 */

abstract public class CameraFragment extends BaseSunnyFragment {

    /**
     * Null until loadCameraView creates it, then reused for the fragment's lifetime;
     * attachCameraResources skips the reload while it is still null.
     */
    public CameraTextureView cameraPreview;
    protected ImageButton flashButton;
    protected ImageButton changeCamera;
    View.OnTouchListener recordTouchListener;

    protected ImageButton reconfigScene;

    /**
     * Uses the runtime class, so log lines carry the concrete subclass name rather than
     * CameraFragment.
     */
    protected String TAG = this.getClass().getSimpleName();
    /**
     * Set in onAttach by casting the host activity, so any activity hosting this fragment must
     * implement FragmentsMessaging or attaching throws ClassCastException.
     */
    FragmentsMessaging fragmentsMessaging;

    public LayoutInflater inflater;
    public PostCreationData getPostCreationData() {
        return postCreationData;
    }
    /**
     * feature of additional tutorial
     */
    protected boolean loadTutorial = false;

    ViewGroup mainView;
    View controllerView;


    public void setPostCreationData(PostCreationData postCreationData) {
        this.postCreationData = postCreationData;
    }

    /**
     * Post data of the current creation flow
     */
    PostCreationData postCreationData;


    //Animation members (Record video)
    protected Circle circle;
    protected Animation animScale;
    protected CircleAngleAnimation animationCircle;
    AnimationSet animationSet;

    /**
     * handler and loading view for youtube view;
     */
    protected ProgressBar loadingYoutubeResult;
    protected ImageView startYoutubeSearchButton;
    protected EditText searchTextYoutube;
    protected GridView youtubeResultsGridView;
    protected ImageButton searchForVideo;
    protected ImageButton closeYoutubeSearch;
    YouTubeViewLoader youTubeViewLoader;
    Context context;
    protected TextView youtubeSearchDescriptor;
    View youtubeAddWrapper;
    FireBaseCacheManager fireBaseCacheManager;
    View youtube_selector;
    Handler loadYoutubeFragmentHandler = new Handler();

    public FragmentsMessaging getFragmentsMessaging() {
        return fragmentsMessaging;
    }

    /**
     * Set to true in onPause and never cleared in this class, so the first onResume does not
     * reload the camera and every later resume does.
     */
    boolean isPaused = false;
    /**
     * The last task started; kept so that startRecordingVideo can refuse a new start while this
     * one is still RUNNING.
     */
    MediaPrepareTask mediaPrepareTask;
    EditorCompletionCallBack editorCompletionCallBack;

    BaseSceneActivity baseSceneActivity;
    /**
     * toString returns the stored lowercase tag rather than the constant name, e.g. VIDEO_MODE
     * gives "video_mode", which is the value written into postCreationData.
     */
    public enum CaptureMode {
        IMAGE_MODE("image_mode"),
        VIDEO_MODE("video_mode");

        public String toString() {
            return type;
        }

        String type;

        CaptureMode(String type) {
            this.type = type;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentsMessaging = (FragmentsMessaging) getActivity();
    }

    public CameraFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for toasts and the YouTube key lookup; initYoutubePartyState may replace it later
        // with another context.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.camera_fragment_inflater,
                container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        attachCameraResources();
    }

    /**
     * Reloads only when a preview exists and the fragment has been paused before; the very first
     * setup is left to loadCameraView.
     */
    public void attachCameraResources() {
        if (cameraPreview != null && (isPaused)) {
            cameraPreview.reloadCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        releaseCameraResources();
    }

    /**
     * Releases the media recorder before the camera itself; cameraPreview must already exist when
     * onPause calls this.
     */
    public void releaseCameraResources() {
        cameraPreview.releaseMediaRecorder();
        cameraPreview.releaseCamera();
    }

    /**
     * Runs on the AsyncTask worker thread when called from MediaPrepareTask, not on the UI thread.
     */
    public boolean startRecording(Object callback, int maxDuration) {
        return cameraPreview.startRecording(callback, maxDuration);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainView = (ViewGroup) view;


    }

    /**
     * On the first call this builds the preview for cameraIdParameter and adds it to the
     * placeholder. On later calls it releases and reloads the existing preview, and
     * cameraIdParameter is not used.
     */
    protected void loadCameraView(ViewGroup cameraPlaceHolder, int cameraIdParameter) {
        if (cameraPreview != null) {
            releaseCameraResources();
            cameraPreview.reloadCamera();
        } else {
            //create camera instance
            cameraPreview = new CameraTextureView(getActivity(), cameraIdParameter);
            cameraPlaceHolder.addView(cameraPreview,
                    Utils.createSurfaceViewLayoutParams());

        }
    }

    abstract void resetControllerState();


    /**
     * Acts only when the given data carries YouTube props: it resumes the player and copies those
     * props into this fragment's own postCreationData, which may be a different object.
     */
    protected void bringBackYoutube(PostCreationData postCreationData) {
        if (postCreationData.getYouTubeProps() != null) {
            Timber.d("bring back the youtube view");
            youTubeViewLoader.resumePlayer();
            this.postCreationData.setYouTubeProps(postCreationData.getYouTubeProps());
        }
    }


    /**
     * per accounts of position, change the flash icon
     */
    protected void setFlashUI() {
        if (cameraPreview.isFlash()) {
            flashButton.setImageResource(R.drawable.ic_flash_on_white_36dp);
        } else {
            flashButton.setImageResource(R.drawable.ic_flash_off_white_36dp);
        }
    }

    /**
     * search youtube
     */
    protected void performSearch(YoutubeSearchTask.YoutubeSearchCallback youtubeSearchCallback) {
        // Switches the UI to its loading state by hiding the keyboard and the result grid and
        // showing the spinner. It then searches asynchronously with the developer key and the
        // current query text. Nothing here restores the grid or the spinner.
        Utils.hideSoftKeyboard(getActivity());
        youtubeResultsGridView.setVisibility(View.INVISIBLE);
        loadingYoutubeResult.setVisibility(View.VISIBLE);

        new YoutubeSearchTask(DeveloperKey.getInstance(context).getDeveloperKey(), youtubeSearchCallback)
                .execute(searchTextYoutube.getText().toString());

    }

    /**
     * Builds a fresh AnimationSet on every call, so each recording starts the circle sweep from
     * zero.
     */
    public void startRecordAnimation(int maxDuration) {
        attachAnimationForRecordButton(maxDuration);
        circle.startAnimation(animationSet);
    }

    public void attachAnimationForRecordButton(int maxDuration) {

        // The sweep lasts the whole allowed recording, e.g. maxDuration 15 gives 15000 ms, and
        // begins 250 ms after the 100 ms scale-up starts.
        animationCircle = new CircleAngleAnimation(circle, 360);
        animationCircle.setDuration(maxDuration * 1000); //in milliseconds
        animationCircle.setStartOffset(250L);

        animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
        animScale.setDuration(100);

        // false lets each child keep its own interpolator; fill-after keeps the circle in its
        // final state until stopRecordAnimation clears it.
        animationSet = new AnimationSet(false);
        animationSet.addAnimation(animScale);
        animationSet.addAnimation(animationCircle);
        animationSet.setFillAfter(true);
    }

    /**
     * Cancels children by index, relying on the order in attachAnimationForRecordButton (0 =
     * scale, 1 = circle sweep). animationSet must already have been built, so call this only after
     * a recording was started.
     */
    public void stopRecordAnimation() {
        Timber.d(TAG, "Stop Animation for record button");
        circle.setDrawBigCircle(false);
        animationSet.getAnimations().get(1).cancel();
        animationSet.getAnimations().get(0).cancel();
        circle.clearAnimation();
        circle.requestLayout();
    }

    abstract void endRecording();

    /**
     * Replaces the cached context, makes the preview visible and inserts the AndEngine scene view
     * above it.
     */
    public void initYoutubePartyState(Context context) {
        this.context = context;
        cameraPreview.setVisibility(View.VISIBLE);
        loadAndEngineView();
    }


    protected void reConfigScene() {
    }

    /**
     * Returns false at once, changing nothing, when recording permission is missing. Otherwise it
     * stamps the capture mode and camera id, then launches the background start and the animation
     * together. A true result only means the task was launched; if the recorder fails to start,
     * MediaPrepareTask.onPostExecute stops the animation and shows the error.
     */
    public Boolean startRecordingVideo() {


        if (!isPermissionGrantedForRecording()) {
            return false;
        }


        try {
            Timber.d(TAG, "Start recording ");

            postCreationData.setCaptureMode(CaptureMode.VIDEO_MODE.toString());


            RecordCompletionCallBack recordCompletionCallBack = new RecordCompletionCallBack() {
                            @Override
                            public void recordCompleted() {
                                // Fired when the recorder finishes on its own, e.g. at the maximum
                                // duration, and ends the recording through the same path as a
                                // manual stop.
                                stopRecordingVideo();
                            }

                            @Override
                            public void recordStarted() {
                                getActivity()
                                        .runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {

                                                    }
                                                });

                            }
                        };
            int maxDuration = postCreationData.getMaxSecondsVideo();
            postCreationData.setCameraId(cameraPreview.getCurrentCameraId());
            Timber.d("set cameraId for postCreationData : " + cameraPreview.getCurrentCameraId());
            // Blocks a second start while a previous start is still running on the worker thread,
            // so two tasks never drive the recorder at once.
            if (mediaPrepareTask != null && mediaPrepareTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                Toast.makeText(context, "Error while start recording", Toast.LENGTH_SHORT).show();
                return false;
            }
            mediaPrepareTask = new MediaPrepareTask(recordCompletionCallBack, maxDuration);

            // The Void arguments are ignored by doInBackground, which uses the callback and
            // duration held by the task.
            mediaPrepareTask.execute(null, null, null);
            startRecordAnimation(maxDuration);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Error while start recording", Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;

    }

    /**
     * Does nothing when the preview is not recording, so a second stop, e.g. recordCompleted after
     * a manual stop, is harmless. Order: stop the recorder, let the subclass handle the finished
     * clip, then reset the button. A too-short clip skips endRecording but still resets the
     * animation and shows a toast.
     */
    public void stopRecordingVideo() {
        if (cameraPreview.isRecording() == false) {
            Timber.d("camera is not in recording state");
            return;
        }

        Timber.d(TAG, "stopRecording");
        try {
            cameraPreview.stopRecordingVideo();
            endRecording();
            stopRecordAnimation();

        } catch (VideoTooShortException e) {
            stopRecordAnimation();
            e.printStackTrace();
            Toast.makeText(context, "Video is too short", Toast.LENGTH_LONG).show();
        }

    }

    protected Fragment getCurrentFragment() {
        return this;
    }

    /**
     * Creates the BaseSceneActivity once and reuses it. Its view is inserted at controllerView's
     * index, so it sits directly beneath the controller in drawing order: with the controller at
     * index 2, the scene goes to 2 and the controller moves to 3. It is added only if not already
     * a child.
     */
    public void loadAndEngineView() {


         if (baseSceneActivity == null) {
             baseSceneActivity = new BaseSceneActivity(getCurrentFragment());
         }
        View view = baseSceneActivity.getAndEngineView();
        int controllerIndex = mainView.indexOfChild(controllerView);
        Timber.d("controller View z index : " + Integer.toString(mainView.indexOfChild(controllerView)));


        if (mainView.indexOfChild(view) == -1) {
            mainView.addView(view, controllerIndex, Utils.createSurfaceViewLayoutParams());
        }

        Timber.d("controller View z index : " + Integer.toString(mainView.indexOfChild(controllerView)));
        Timber.d("Andengine View z index : " + Integer.toString(mainView.indexOfChild(view)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult with permission length :" + permissions.length + " and requestCode " + requestCode);
        // Only the app's own permission request code is handled. The result is forwarded to the
        // subclass 1500 ms later through a Handler on the current thread's Looper; other codes are
        // ignored.
        if (requestCode == BaseSunnyFragment.SUNNY_APP_PERMISSIONS_REQUEST) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyPermissionResults();
                }
            }, 1500);

        }
    }

    abstract void notifyPermissionResults();

    private void addSunnyAskChooser() {

    }


    /**
     * Starts the recorder off the UI thread and turns any exception into a false result.
     * onPostExecute runs on the UI thread and undoes the animation when the start failed; a
     * successful start needs no further action here.
     */
    class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {
        Object callback;
        int maxDuration;

        public MediaPrepareTask(Object callback, int maxDuration) {
            this.callback = callback;
            this.maxDuration = maxDuration;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                return startRecording(callback, maxDuration);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean started) {
            if (!started) {
                stopRecordAnimation();
                Toast.makeText(context, "Error while start recording", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
