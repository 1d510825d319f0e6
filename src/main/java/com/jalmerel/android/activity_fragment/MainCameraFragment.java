/*
 * Runs a camera screen that takes a photo on tap, records video while the record button is held,
 * imports a gallery image, and lets the user search or browse YouTube videos to attach.
 * onViewCreated adds the camera view first and then calls loadOtherViews, which inflates the
 * controller overlay, wires every listener and starts a most-popular YouTube fetch. The shared
 * postCreationData collects capture mode, image, video URI, rotation and YouTube props from
 * whichever path runs. Each capture path passes a new PostCreationData built from it to an editor
 * fragment. The editorCompletionCallBack made in onCreate calls resetControllerState on every
 * outcome, which leaves fullscreen and restores the record button's listeners.
 */
package com.jalmerel.android.activity_fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.jalmerel.android.R;
import com.jalmerel.android.adapters.YoutubeGridAdapter;
import com.jalmerel.android.adapters.YoutubeMostPopularGridAdapter;
import com.jalmerel.android.configuration.youtube.DeveloperKey;
import com.jalmerel.android.views.YouTubeViewLoader;
import com.kossover.core.api.Models.YouTubeProps;
import com.kossover.core.api.youtube.YoutubeMostPopularTask;
import com.kossover.core.api.youtube.YoutubeSearchTask;
import com.kossover.core.api.youtube.YoutubeVideoListTask;
import com.kossover.core.flow.EditorCompletionCallBack;
import com.kossover.core.flow.IOnBack;
import com.kossover.core.flow.models.PostCreationData;
import com.kossover.core.utils.Utils;
import com.kossover.core.utils.cache.FireBaseCacheManager;
import com.kossover.core.views.ICapture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MainCameraFragment extends CameraFragment implements IOnBack {

    /**
     * Request code passed to startActivityForResult in loadContent and matched in onActivityResult
     * to recognise the gallery pick.
     */
    private static int REQUEST_TAKE_GALLERY_IMAGE = 103;
    View modeSectionWrapper;
    View modesWrapper;
    /**
     * Id of the selected mode view; starts at the snap view and is updated by the mode click
     * listener in setUpModes.
     */
    int modeID = R.id.snap;
    TextView mode_description_text;
    /**
     * Mode views kept in the same order as R.array.mode_values, so a view's index in this list
     * selects its description string.
     */
    ArrayList<TextView> modes;
    /**
     * Callback that the video-only record listener removes from recorderHandler when it stops a
     * recording.
     */
    Runnable recordRunnable;
    final Handler recorderHandler = new Handler();

    public MainCameraFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists so every capture path can hand this one instance to the
        // editor.
        editorCompletionCallBack = new EditorCompletionCallBack() {
            @Override
            public void onComplete(PostCreationData modifiedData) {
                // Order matters: the editor is popped first, then the controllers are reset, then
                // navigation is unlocked back to this fragment.
                fragmentsMessaging.popCurrentFragment();
                resetControllerState();
                fragmentsMessaging.unlockToCurrentFragment();
            }

            @Override
            public void onFailed(String code) {
                // Unlike the other two outcomes, no fragment is popped here; only the message is
                // shown and the controllers are reset.
                Toast.makeText(getContext(), "Failed To Load Story Preview", Toast.LENGTH_LONG).show();
                resetControllerState();
            }

            @Override
            public void onCanceled(boolean canceled) {
                fragmentsMessaging.popCurrentFragment();
                resetControllerState();
            }
        };

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The camera view goes into mainView before loadOtherViews adds the controller overlay, so
        // the overlay is the later child and draws on top of the preview.
        loadCameraView(mainView, 4);
        loadOtherViews(mainView);
    }

    @Override
    void endRecording() {
        // hand the recorded video over to the editor
        postCreationData.setVideoFileUri(cameraPreview.getVideoFileUri());
        // The rotation is read from the recorded file's path, so it reflects the file the preview
        // actually wrote.
        postCreationData.setVideoRotation(Utils.getVideoRotation(cameraPreview.getVideoFileUri().getPath()));
        // The editor receives a new PostCreationData built from the shared one, and the same
        // completion callback used for photos.
        addFullOptionsStyleEditorFragmentToBackStack(getBaseParentId(), new PostCreationData(postCreationData), editorCompletionCallBack);
    }

    @Override
    void notifyPermissionResults() {
        Timber.e("notifyPermissionResults 1");
    }

    /**
     * Builds the controller overlay and wires its listeners. The YouTube callbacks are declared
     * before the grid and descriptor are looked up, but they only run after the fetch started at
     * the end, when those fields are set.
     */
    protected void loadOtherViews(final ViewGroup parentView) {
        fireBaseCacheManager = new FireBaseCacheManager(getContext());
        // Inflated without a parent and then added with surface-sized layout params, so it covers
        // the camera preview.
        controllerView = inflater.inflate(R.layout.controllers_view, null);
        parentView.addView(controllerView, Utils.createSurfaceViewLayoutParams());
        circle = controllerView.findViewById(R.id.record_button);
        ImageButton gallery_image_video = controllerView.findViewById(R.id.upload_image_video);
        gallery_image_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContent();
            }
        });

        // Lifting the finger ends a video started by the long-press listener. Returning false
        // leaves the event unconsumed, so the click and long-click listeners still see the
        // gesture.
        recordTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Timber.d("MotionEvent.ACTION_UP");
                    stopRecordingVideo();
                }
                return false;
            }
        };
        // Installs the tap, long-press and touch listeners on the record circle;
        // resetControllerState calls the same method to restore them.
        setCircleRecordingListener();
        reconfigScene = controllerView.findViewById(R.id.reconfig_scene);
        reconfigScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAndEngineView();
                reConfigScene();
            }
        });
        final YoutubeSearchTask.YoutubeSearchCallback youtubeSearchCallback = new YoutubeSearchTask.YoutubeSearchCallback() {
            @Override
            public void onFetchResultsDone(final List<SearchResult> results) {
                // The descriptor shows the search prefix string followed by the current query
                // text, for example the prefix plus "cats".
                youtubeSearchDescriptor.setText(getString(R.string.youtube_search_for) + searchTextYoutube.getText().toString());
                // With null results, the descriptor still changes and the grid still becomes
                // visible, but it keeps its previous adapter and click listener.
                if (results != null) {
                    // With null results, the grid keeps whatever adapter and click listener it already had.
                    youtubeResultsGridView.setAdapter(new YoutubeGridAdapter(getContext(), results));
                    youtubeResultsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes the same results list that backs the new adapter,
                            // so the tapped cell maps to its SearchResult.
                            SearchResult searchResult = results.get(position);
                            postCreationData.setYouTubeProps(new YouTubeProps(searchResult));
                            loadYouTubeView(postCreationData);
                        }
                    });
                }
                youtubeResultsGridView.setVisibility(View.VISIBLE);

            }
        };

        final YoutubeMostPopularTask.YoutubeMostPopularResultsCallback youtubeResultsCallBack = new YoutubeMostPopularTask.YoutubeMostPopularResultsCallback() {
            @Override
            public void onFetchMostPopularResultsDone(final List<Video> mostPopularResutls) {
                // Same flow as the search callback, but for the most-popular list of Video
                // objects.
                youtubeSearchDescriptor.setText(R.string.most_popular_videos);
                if (mostPopularResutls != null) {
                    youtubeResultsGridView.setAdapter(new YoutubeMostPopularGridAdapter(getContext(), mostPopularResutls));
                    youtubeResultsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Video video = mostPopularResutls.get(position);
                            postCreationData.setYouTubeProps(new YouTubeProps(video));
                            loadYouTubeView(postCreationData);
                        }
                    });
                }
                youtubeResultsGridView.setVisibility(View.VISIBLE);
            }
        };
        youtube_selector = controllerView.findViewById(R.id.youtube_selector_view);
        searchTextYoutube = youtube_selector.findViewById(R.id.search_youtube_video_edit_text);
        searchTextYoutube.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; any other action returns false
                // so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(youtubeSearchCallback);
                    return true;
                }
                return false;
            }
        });
        searchForVideo = youtube_selector.findViewById(R.id.search_youtube_video_icon);
        searchForVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch(youtubeSearchCallback);
            }
        });
        youtubeSearchDescriptor = youtube_selector.findViewById(R.id.current_search_descriptor);
        closeYoutubeSearch = youtube_selector.findViewById(R.id.close_youtube_search);
        closeYoutubeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the keyboard, the selector panel and the grid; the grid keeps its
                // adapter for the next time it is shown.
                Utils.hideSoftKeyboard(getActivity());
                youtube_selector.setVisibility(View.INVISIBLE);
                searchTextYoutube.setText(" ", TextView.BufferType.EDITABLE);
                youtubeResultsGridView.setVisibility(View.INVISIBLE);
            }
        });
        youtubeResultsGridView = youtube_selector.findViewById(R.id.youtube_selector_most_popular_grid);
        loadingYoutubeResult = youtube_selector.findViewById(R.id.loading_youtube_result);
        // YouTubeViewLoader gets this fragment and the parent view, and loadYouTubeView,
        // removeYouTubePlayer and pauseYouTubePlayer all go through it.
        youTubeViewLoader = new YouTubeViewLoader(this, parentView);
        // Started only after the grid and descriptor fields are assigned above, because its
        // callback writes to both.
        new YoutubeMostPopularTask(DeveloperKey.getInstance(context).getDeveloperKey(), youtubeResultsCallBack).execute();

        // Spins the icon from 180 degrees back to 0 around its own centre in 300 ms, a half turn
        // per camera switch.
        final RotateAnimation changeCameraAnimation = new RotateAnimation(+180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        changeCameraAnimation.setInterpolator(new LinearInterpolator());
        changeCameraAnimation.setDuration(300);
        changeCamera = controllerView.findViewById(R.id.switch_camara);
        changeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCamera.startAnimation(changeCameraAnimation);
                cameraPreview.changeCameraFacing();
                // setFlashUI runs after each preview change (facing here, flash toggle below), so
                // the button is refreshed from the preview's new state.
                setFlashUI();
            }
        });

        flashButton = controllerView.findViewById(R.id.flash);
        // Sets the flash button's initial look before any click.
        setFlashUI();
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.scaleUpClickAnimation(flashButton);
                cameraPreview.toggleFlash();
                setFlashUI();
            }
        });

    }

    /**
     * Shows mode descriptions from R.array.mode_values by index into modes. Only the snap view is
     * registered, so at present a click always selects values[0].
     */
    protected void setUpModes() {
        String[] values = getResources().getStringArray(R.array.mode_values);
        modeSectionWrapper = controllerView.findViewById(R.id.modes_section_wrapper);
        mode_description_text = controllerView.findViewById(R.id.mode_description_text);
        mode_description_text.setText(values[0]);
        modes = new ArrayList<TextView>();
        modes.add((TextView) controllerView.findViewById(R.id.snap));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode_description_text.setText(values[modes.indexOf(v)]);
                for (TextView modeView : modes) {
                    modeView.setBackgroundResource(R.color.transparent);
                    modeView.setTextColor(getResources().getColor(R.color.White));
                }
                v.setBackgroundResource(R.color.White);
                ((TextView) v).setTextColor(getResources().getColor(R.color.Black));
                // The mode string comes from the view's tag, so each mode view needs a tag set.
                postCreationData.setSnapMode(v.getTag().toString());
                modeID = v.getId();
            }
        };
        for (TextView modeView : modes) {
            modeView.setOnClickListener(listener);
        }
    }

    /**
     * Fetches one video by id and, when it arrives, attaches it and opens the player.
     */
    protected void loadSingleVideo(final String id) {
        final YoutubeVideoListTask.YoutubeVideoListResultsCallback youtubeVideoResultsCallBack = new YoutubeVideoListTask.YoutubeVideoListResultsCallback() {
            @Override
            public void onFetchYoutubeSpecificVideoResultsDone(final List<Video> results) {
                // A null or empty list throws inside this try; the error is only printed and no
                // player is loaded.
                try {
                    postCreationData.setYouTubeProps(new YouTubeProps(results.get(0)));
                    loadYouTubeView(postCreationData);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        };
        new YoutubeVideoListTask(DeveloperKey.getInstance(context).getDeveloperKey(), youtubeVideoResultsCallBack).execute(id);
    }

    /**
     * Alternative record-button behaviour: each tap toggles video recording. Fullscreen is entered
     * only when startRecordingVideo reports success.
     */
    protected void setCircleRecordingVideoOnlyListener() {
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraPreview.isRecording()) {
                    stopRecordingVideo();
                    try {
                        // Any pending recordRunnable is cancelled once recording stops.
                        recorderHandler.removeCallbacks(recordRunnable);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    if (!startRecordingVideo()) {
                        return;
                    }
                    fragmentsMessaging.setFullscreen(true);
                }
            }
        });
    }

    /**
     * Tap takes a photo, long press starts video, and lifting the finger stops it through
     * recordTouchListener. The three listeners work together on one gesture.
     */
    private void setCircleRecordingListener() {
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraPreview.isRecording()) {
                    stopRecordingVideo();
                    // The touch listener is attached again after a tap-stopped recording, so the
                    // next long press can also be ended by lifting.
                    circle.setOnTouchListener(recordTouchListener);
                } else {
                    Timber.d("CAPTURE IMAGE");
                    // imageCapture returns false without permission, so fullscreen is not entered
                    // and nothing else changes.
                    if (!imageCapture()) {
                        return;
                    }
                    fragmentsMessaging.setFullscreen(true);
                }
            }
        });
        circle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!cameraPreview.isRecording()) {
                    startRecordingVideo();
                }
                // Returning true consumes the long press, so Android does not also deliver a click
                // on release, which would take a photo.
                return true;
            }
        });
        circle.setOnTouchListener(recordTouchListener);
    }

    /**
     * Returns false without touching state when recording permission is missing. Otherwise it sets
     * image mode, installs the capture callback and asks the preview to capture. The result
     * arrives later through that callback.
     */
    public boolean imageCapture() {
        if (!isPermissionGrantedForRecording()) {
            return false;
        }
        postCreationData.setCaptureMode(CaptureMode.IMAGE_MODE.toString());
        // The callback is installed before captureImage is called, so the preview has a receiver
        // for the bitmap; a null bitmap resets the controllers instead of opening the editor.
        cameraPreview.iCapture = new ICapture() {
            @Override
            public void onImageCapture(final Bitmap capturedImage) {
                if (capturedImage == null) {
                    resetControllerState();
                } else {
                    // The camera id is saved alongside the bitmap, so the editor receives both.
                    postCreationData.setCameraId(cameraPreview.getCurrentCameraId());
                    postCreationData.setCapturedImage(capturedImage);
                    addFullOptionsStyleEditorFragmentToBackStack(getBaseParentId(), new PostCreationData(postCreationData), editorCompletionCallBack);
                }
            }
        };
        cameraPreview.captureImage();
        return true;
    }

    @Override
    protected void resetControllerState() {
        fragmentsMessaging.setFullscreen(false);
        Utils.hideSoftKeyboard(getActivity());
        setCircleRecordingListener();
    }

    public void removeYouTubePlayer() {
        youTubeViewLoader.removePlayerFragment(mainView);
    }

    public void pauseYouTubePlayer() {
        youTubeViewLoader.pausePlayer();
    }

    /**
     * Player setup is posted to loadYoutubeFragmentHandler rather than run inline, so it happens
     * after the current click or network callback returns. On success the action bar is hidden; on
     * failure only a log line is written.
     */
    public void loadYouTubeView(final PostCreationData postCreationData) {
        loadYoutubeFragmentHandler.post(new Runnable() {
            @Override
            public void run() {
                youTubeViewLoader.loadView().initPlayer(new YouTubeViewLoader.YouTubePlayerAvailable() {
                    @Override
                    public void success(YouTubePlayer player) {
                        Timber.i("YouTube player loaded successfully");
                        fragmentsMessaging.hideActionBar();
                    }

                    @Override
                    public void failed() {
                        Timber.i("YouTube player failed to loaded ");
                    }
                }, postCreationData.getYouTubeProps());
            }
        });
    }

    private void loadContent() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);//Change Action to Action Get Content

        startActivityForResult(Intent.createChooser(intent, "Select Content"), REQUEST_TAKE_GALLERY_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the gallery request code is handled; anything else is
        // ignored without feedback.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_GALLERY_IMAGE) {
                try {
                    Uri selectedImageUri = data.getData();

                    Bitmap image;
                    try {
                        // An IOException while decoding returns silently. Other failures, such as
                        // null intent data, reach the outer catch and show a toast.
                        image = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Controllers are reset before the editor opens, matching the state after a
                    // camera capture.
                    resetControllerState();
                    postCreationData.setCaptureMode(CameraFragment.CaptureMode.IMAGE_MODE.toString());
                    postCreationData.setCapturedImage(image);
                    addFullOptionsStyleEditorFragmentToBackStack(getBaseParentId(), new PostCreationData(postCreationData), editorCompletionCallBack);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, "Failed to load image", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Always reports the back press as handled, after letting CameraFragment process it.
     */
    @Override
    public boolean onBackPressed() {

        super.onBackPressed();
        return true;
    }
}
