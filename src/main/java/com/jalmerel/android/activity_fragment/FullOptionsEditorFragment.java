/*
 * Shows a captured photo or a looping video preview and lets the user draw on it, add text and
 * emoji stickers, and then flatten those layers into a bitmap for upload or sharing.
 * postCreationData must be set before the view is created, because onViewCreated reads it to
 * choose the preview and the optional detail overlays. The inner StateManager owns the visibility
 * changes: each tool ends in goToEditMode, and cancel, back and load failure end in clearAll. Two
 * flags record whether anything was drawn or stuck on, and onPreparePostDataForUpload reads them
 * to decide whether to composite the image or build a video cover. Results go back through
 * editorCompletionCallBack, and fragment navigation goes through the hosting activity as
 * FragmentsMessaging.
 */
package com.jalmerel.android.activity_fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalmerel.android.R;
import com.jalmerel.android.adapters.StickerGridAdapter;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.NewPostUploadTask;
import com.jalmerel.android.views.FirebaseAnaliticsUtils;
import com.jalmerel.android.views.PostPlayerViewLoader;
import com.kossover.core.api.Models.FragmentsMessaging;
import com.kossover.core.api.Models.SunnyAskModel;
import com.kossover.core.flow.EditorCompletionCallBack;
import com.kossover.core.flow.ShareCompletionCallBack;
import com.kossover.core.flow.models.PostCreationData;
import com.kossover.core.utils.BitmapUtils;
import com.kossover.core.utils.Utils;
import com.kossover.core.views.SimpleDrawingView;
import com.kossover.core.views.smallviews.DrawTypeSelector;
import com.kossover.core.views.smallviews.colorpicker.LineColorPicker;
import com.kossover.core.views.smallviews.colorpicker.OnColorChangedListener;
import com.kossover.core.views.smallviews.emoji.EmojiData;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.util.Arrays;

import timber.log.Timber;

public class FullOptionsEditorFragment extends BaseSunnyFragment {

    private ImageButton addStickersButton;
    private ImageButton addTextButton;
    private EditText editTextCover;
    private String TAG = this.getClass().getSimpleName();
    private ImageButton drawButton;
    private Animation animScale;
    private TextView sunnyAsyOverlayText;
    private ImageView backToControllerViewButton;
    private View postUpload;
    /**
     * Posts the delayed task that hides the sticker zoom icon 2200 ms after a sticker is clicked.
     */
    Handler clearZoomIcon = new Handler();
    private TextView youtubeSongDescription;

    /**
     * Video preview layer, added to mainView first so that the image, sticker and drawing layers
     * draw above it.
     */
    protected VideoView videoView;
    protected ViewGroup inflateVideoView;
    public LayoutInflater inflater;
    View editModeView;
    ViewGroup mainView;
    private StickerView stickerView;
    private GridView stickersSelectorGridView;
    View stickerLayout;
    View editButtonsLayout;
    View addTextView;
    View editTextViewController;
    private TextView addTextDone;
    private TextView addTextCancel;
    View sunnyAskOverlayView;
    View imageDisplayLayout;
    private ImageView musicNoteIcon;
    private ImageView imageDisplayView;
    StateManager stateManager;
    View drawerLayout;
    View youtubeSongDetailsWrapper;
    LineColorPicker colorPicker;
    ImageView colorIndicator;

    // Add draw image and canceled button
    private ImageView add_draw_done;
    private ImageView add_draw_cancel;
    SimpleDrawingView simpleDrawingView;
    /**
     * Set only when a finished drawing has been baked into imageDisplayView; in video mode it
     * alone is enough to produce a cover image.
     */
    private boolean performOverlayImage = false;
    /**
     * Set by adding a text or emoji sticker and by showing the YouTube or Sunny ask details; it
     * makes the upload path render stickerView over the image even if no sticker exists.
     */
    private boolean performOverlayStickerOrText = false;

    /**
     * Dereferenced without a null check on cancel, back, load failure and upload, so it must be
     * set before the user can act.
     */
    EditorCompletionCallBack editorCompletionCallBack;


    View loadingLayout;
    NewPostUploadTask newPostUploadTask;
    ViewGroup parentMainView;

    /**
     * Read in onViewCreated, so setPostCreationData must be called before the fragment's view is
     * created or those reads throw.
     */
    PostCreationData postCreationData;
    View editorTextTagsDeatilsView;

    PostPlayerViewLoader postPlayerViewLoader;


    public void setEditorCompletionCallBack(EditorCompletionCallBack editorCompletionCallBack) {
        this.editorCompletionCallBack = editorCompletionCallBack;
    }

    public EditorCompletionCallBack getEditorCompletionCallBack() {
        return editorCompletionCallBack;
    }

    public void setShareCompletionCallBack(ShareCompletionCallBack shareCompletionCallBack) {
        this.shareCompletionCallBack = shareCompletionCallBack;
    }

    public ShareCompletionCallBack getShareCompletionCallBack() {
        return shareCompletionCallBack;
    }

    /**
     * Replaced inside onPreparePostDataForUpload when it takes the share path, so any value set
     * from outside is overwritten there.
     */
    ShareCompletionCallBack shareCompletionCallBack;


    public PostCreationData getPostCreationData() {
        return postCreationData;
    }

    public void setPostCreationData(PostCreationData postCreationData) {
        this.postCreationData = postCreationData;
    }


    FragmentsMessaging fragmentsMessaging;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the hosting activity does not implement
        // FragmentsMessaging.
        fragmentsMessaging = (FragmentsMessaging) getActivity();
    }


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Created here so that getStateManager returns this single instance from onCreate onward.
        stateManager = new StateManager();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept because onViewCreated inflates several more layouts with it.
        this.inflater = inflater;
        return this.inflater.inflate(R.layout.editor_fragment_inflater, container, false);
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mainView holds the media layers (video, image, stickers and, while drawing, the canvas),
        // while the root view holds mainView plus the control overlays added later; for siblings,
        // later additions draw on top.
        mainView = view.findViewById(R.id.editor_fragment);
        parentMainView = (ViewGroup) view;

        //create inflated video view and add it to mainview
        inflateVideoView = (ViewGroup) inflater.inflate(R.layout.video_view_editor_main, null);
        videoView = inflateVideoView.findViewById(R.id.video_view_editor);

        mainView.addView(inflateVideoView, Utils.createSurfaceViewLayoutParams());


        // Stores the context that the upload step later uses to read resources, and hides the
        // video with GONE until a video preview is requested.
        getStateManager().initState(getContext());


        //create an inflated view of the image painter view (al other widgets within it)
        editModeView = this.inflater.inflate(R.layout.editmode_view, null);
        editModeView.setVisibility(View.VISIBLE);


        //inflate the simple drawing view
        simpleDrawingView = new SimpleDrawingView(getActivity(), null, Color.WHITE);
        simpleDrawingView.setVisibility(View.INVISIBLE);

        //create an inflated view of the sticker layout, and add sticker view to it
        stickerLayout = this.inflater.inflate(R.layout.sticker_layout, null);
        stickerView = stickerLayout.findViewById(R.id.sticker_view);
        stickersSelectorGridView = editModeView.findViewById(R.id.stickers_selector);
        stickerView.setVisibility(View.INVISIBLE);
        // Must run after stickerView and stickersSelectorGridView are assigned, because it wires
        // both.
        setUpStickerView();

        //add the add text view layout to add text edit text
        addTextView = editModeView.findViewById(R.id.add_text_view);

        // Inflating image display inflated layout
        imageDisplayLayout = this.inflater.inflate(R.layout.image_view_editor_layout, null);
        imageDisplayView = imageDisplayLayout.findViewById(R.id.imageView);
        imageDisplayView.setVisibility(View.INVISIBLE);


        backToControllerViewButton = editModeView.findViewById(R.id.cancel_edit_post);
        backToControllerViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears stickers, media, overlays and the keyboard before reporting the cancel.
                getStateManager().clearAll();
                editorCompletionCallBack.onCanceled(true);
            }
        });

        editButtonsLayout = editModeView.findViewById(R.id.edit_buttons);
        editButtonsLayout.setVisibility(View.VISIBLE);


        // Add draw panel related object
        drawerLayout = editModeView.findViewById(R.id.draw_layout);


        drawButton = editModeView.findViewById(R.id.draw);
        drawButton.setVisibility(View.VISIBLE);
        drawButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Adds the canvas only once per drawing session. indexOfChild returns -1 here
                // because editModeView belongs to parentMainView, and addView treats index -1 as
                // an append, so the canvas lands last in mainView, above the sticker layer.
                if (mainView.indexOfChild(simpleDrawingView) == -1) {
                    mainView.addView(simpleDrawingView, mainView.indexOfChild(editModeView), Utils.createSurfaceViewLayoutParams());
                }

                editButtonsLayout.setVisibility(View.INVISIBLE);
                drawerLayout.setVisibility(View.VISIBLE);
                // Clearing and setting up the paint again drops strokes from an earlier session
                // before the canvas is shown.
                simpleDrawingView.clearPaint();
                simpleDrawingView.setupPaint();
                simpleDrawingView.setVisibility(View.VISIBLE);
                // Stickers stay locked while drawing; both the done and cancel handlers unlock
                // them.
                stickerView.setLocked(true);
            }
        });

        add_draw_done = editModeView.findViewById(R.id.add_draw_done);
        add_draw_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the stroke in progress so that it is part of the bitmap read below.
                simpleDrawingView.stopCurrentDraw();

                // Destroying the cache before enabling it forces a fresh snapshot of the current
                // image rather than a stale one.
                imageDisplayView.destroyDrawingCache();
                imageDisplayView.setDrawingCacheEnabled(true);
                Bitmap combinedBitmap = BitmapUtils.overlayBitmaps(imageDisplayView.getDrawingCache(), simpleDrawingView.getBitmap());


                // The strokes are baked into the displayed image, so the canvas can be cleared and
                // removed without losing them.
                imageDisplayView.setImageBitmap(combinedBitmap);
                drawerLayout.setVisibility(View.INVISIBLE);
                simpleDrawingView.clearPaint();
                performOverlayImage = true;
                // Removes the canvas from mainView and restores the edit controls.
                getStateManager().goToEditMode();
                stickerView.setLocked(false);
            }
        });

        add_draw_cancel = editModeView.findViewById(R.id.add_draw_cancel);
        add_draw_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the strokes; imageDisplayView is left unchanged.
                simpleDrawingView.stopCurrentDraw();
                simpleDrawingView.clearPaint();
                drawerLayout.setVisibility(View.INVISIBLE);
                stickerView.setLocked(false);
                getStateManager().goToEditMode();
            }
        });

        //setup draw attributes
        // setup draw type selector view
        new DrawTypeSelector(getContext(), editModeView, simpleDrawingView);


        editTextViewController = editModeView.findViewById(R.id.editTextViewController);
        editTextCover = addTextView.findViewById(R.id.TextEditCover);
        // Gives the keyboard a Done action and lets the cover text wrap over at most three lines
        // instead of scrolling sideways.
        editTextCover.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextCover.setHorizontallyScrolling(false);
        editTextCover.setMaxLines(3);


        addTextButton = editModeView.findViewById(R.id.add_text);
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to text entry: hides the edit buttons, shows the text controls and
                // field, dims the overlay and opens the soft keyboard on the field.
                editButtonsLayout.setVisibility(View.INVISIBLE);
                editTextViewController.setVisibility(View.VISIBLE);
                addTextView.setVisibility(View.VISIBLE);
                editModeView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.half_gray_transparent, null));

                editTextCover.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextCover, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        addTextDone = editTextViewController.findViewById(R.id.add_text_done);
        addTextDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextViewController.setVisibility(View.INVISIBLE);
                // The field is reset to a single space by clearEditTextView, and addTextSticker
                // adds one more leading space, so typing "hi" after that space gives a sticker
                // text of "  hi".
                addTextSticker(editTextCover.getText().toString());

                performOverlayStickerOrText = true;
                // Hides the keyboard and the text field before goToEditMode restores transparency
                // and the buttons.
                getStateManager().clearEditTextView();
                getStateManager().goToEditMode();
            }
        });

        addTextCancel = editTextViewController.findViewById(R.id.add_text_cancel);
        addTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without adding a sticker; the typed text is discarded by
                // clearEditTextView.
                editTextViewController.setVisibility(View.INVISIBLE);
                getStateManager().clearEditTextView();
                getStateManager().goToEditMode();
            }
        });


        addStickersButton = editModeView.findViewById(R.id.add_stickers);

        // Attached when the sticker selector opens and removed on the first touch, so it fires
        // once per opening. If the selector is fully shown (translationY 0), it slides it down by
        // its own height and restores the buttons and the details overlay.
        View.OnTouchListener onTouchListenerEditView = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editModeView.setOnTouchListener(null);
                if (stickersSelectorGridView.getTranslationY() == 0) {
                    stickersSelectorGridView.animate().translationY(stickersSelectorGridView.getHeight());
                    editButtonsLayout.setVisibility(View.VISIBLE);
                    editorTextTagsDeatilsView.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        };

        addStickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selector is hidden by translating it down by its height; animating
                // translationY to 0 slides it into view.
                stickersSelectorGridView.animate().translationY(0);
                stickerView.setLocked(false);
                editButtonsLayout.setVisibility(View.INVISIBLE);
                editorTextTagsDeatilsView.setVisibility(View.INVISIBLE);
                //a touch on the edit mode view hides the sticker selector again
                editModeView.setOnTouchListener(onTouchListenerEditView);

            }
        });

        postUpload = editModeView.findViewById(R.id.upload_post_wrapper);
        postUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload starts only when the scale-down click animation ends, and the true
                // argument picks the upload branch over sharing.
                Utils.scaleDownClickAnimation(mainView, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getStateManager().onPreparePostDataForUpload(postCreationData, true);
                    }
                });
            }
        });





        //colors handling  methods
        colorPicker = editModeView.findViewById(R.id.picker);
        colorIndicator = editModeView.findViewById(R.id.circle);
        // The palette comes from a resource array; each change sets the paint color and updates
        // the round indicator.
        colorPicker.setColors(getResources().getIntArray(R.array.colors_picker));
        colorPicker.setSelectedColor(Color.RED);
        colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                Log.d(TAG, "Selected color " + Integer.toHexString(color));
                simpleDrawingView.setPaintColor(color);
                //show selected color on line color
                setColorIndicator(color);

            }
        });
        // The indicator starts white to match the color passed to the SimpleDrawingView
        // constructor.
        setColorIndicator(Color.WHITE);


        // The image layer goes above the video and the sticker layer above the image, which is the
        // order the composite assumes.
        mainView.addView(imageDisplayLayout, Utils.createSurfaceViewLayoutParams());
        mainView.addView(stickerLayout, Utils.createSurfaceViewLayoutParams());

        //add editmode view to the parent view of the  main view so the sticker view will rather be
        //placed over the edit mode view which will bring it on front
        parentMainView.addView(editModeView, Utils.createSurfaceViewLayoutParams());

        // Inflated and added after editModeView, so the text, tag and YouTube details draw above
        // the edit controls.
        editorTextTagsDeatilsView = this.inflater.inflate(R.layout.editor_text_youtube_tags_details, null);

        //add the text and tags details view on top of the edit mode view
        parentMainView.addView(editorTextTagsDeatilsView, Utils.createSurfaceViewLayoutParams());

        //set youtube details if exist
        if (postCreationData.getYouTubeProps() != null) {
            setYoutubeDetails(postCreationData.getYouTubeProps().getYoutube_description());

        }

        //set default visibility for edit text view
        addTextView.setVisibility(View.INVISIBLE);

        //add sunny ask model is exist
        if (postCreationData.getSunnyAskModel() != null) {
            setSunnyAsk();
        }


        //received the captured data and pass it to State manager
        try {
            // Capture mode is compared as a string with the enum's toString. The image and video
            // checks are independent; if neither matches or the media is null, nothing is
            // previewed.
            if (postCreationData.getCaptureMode().equals(CameraFragment.CaptureMode.IMAGE_MODE.toString()) && postCreationData.getCapturedImage() != null) {
                stateManager.showPreviewImage(postCreationData.getCapturedImage());
                imageDisplayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            if (postCreationData.getCaptureMode().equals(CameraFragment.CaptureMode.VIDEO_MODE.toString()) && postCreationData.getVideoFileUri() != null) {
                stateManager.showPreviewVideo(postCreationData.getVideoFileUri());

                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } catch (Exception ex) {
            // Any exception while starting the preview, including a null capture mode, clears the
            // editor, reports failure with a null message and removes this fragment.
            ex.printStackTrace();
            getStateManager().clearAll();
            editorCompletionCallBack.onFailed(null);
            fragmentsMessaging.popCurrentFragment();
        }

        // Registered last so that it applies to the video set up above.
        setEditorHeight();
    }

    private void setEditorHeight() {

        // On each media info event the resize is posted to the view's queue so it runs after
        // layout, when videoView has its real height. mainView then takes that height at full
        // width, which keeps the overlays the same size as the video.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = mainView.getLayoutParams();

                        params.height = videoView.getHeight();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mainView.setLayoutParams(params);
                    }
                });


                // Returning false reports the info event as not handled.
                return false;
            }
        });

    }

    private void setYoutubeDetails(String description) {


        // Reveals the YouTube details block inside the details overlay and prefixes the
        // description text before showing it.
        youtubeSongDetailsWrapper = editorTextTagsDeatilsView.findViewById(R.id.youtube_song_details_wrapper);
        youtubeSongDetailsWrapper.setVisibility(View.VISIBLE);

        youtubeSongDescription = editorTextTagsDeatilsView.findViewById(R.id.youtube_song_description);
        youtubeSongDescription.setText("On my YouTube : " + description);

        // Setting the flag makes the upload path composite stickerView even if no sticker was
        // added.
        performOverlayStickerOrText = true;
    }

    private void setSunnyAsk() {
        sunnyAskOverlayView = editorTextTagsDeatilsView.findViewById(R.id.sunny_ask_overlay_view);
        sunnyAsyOverlayText = editorTextTagsDeatilsView.findViewById(R.id.sunny_ask_overlay_text);
        sunnyAskOverlayView.setVisibility(View.VISIBLE);
        SunnyAskModel sunnyAskModel = postCreationData.getSunnyAskModel();
        // Joins the question text and hashtag, so text "Q" with hashtag "tag" shows "Q #tag".
        sunnyAsyOverlayText.setText(sunnyAskModel.getText().toString() + " #" + sunnyAskModel.getHashtag());
        // for drawring
        performOverlayStickerOrText = true;
    }


    public StateManager getStateManager() {
        // If called before onCreate, the fresh instance is returned without being stored, so state
        // set on it, such as the context, is not kept for the next call.
        if (stateManager == null) {
            return new StateManager();
        } else {
            return stateManager;
        }
    }


    /**
     * Drives visibility and media state for the editor by acting directly on the fragment's view
     * fields, so it can only be used after onViewCreated has assigned them.
     */
    class StateManager {
        Context context;
        /**
         * Starts at -1 and changes only through setState.
         */
        int state = -1;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * Returns itself so calls can be chained; the stored context is later used to read the
         * storage bucket string and for analytics.
         */
        public StateManager initState(Context context) {
            this.context = context;
            videoView.setVisibility(View.GONE);
            return this;
        }

        public void showPreviewImage(Bitmap bitmap) {
            imageDisplayView.setImageBitmap(bitmap);
            imageDisplayView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the video's layout space, unlike the GONE set in initState.
            videoView.setVisibility(View.INVISIBLE);
        }

        public void showPreviewVideo(Uri fileVideo) {
            // Both listeners are set before setVideoURI, so the prepared listener switches on
            // looping as soon as the video is ready.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Timber.d(FullOptionsEditorFragment.this.TAG, "preview video completed");
                }
            });

            videoView.setVideoURI(fileVideo);
            videoView.setVisibility(View.VISIBLE);
            // The image layer is shown over the video so that drawings baked into it can later
            // become the cover image.
            imageDisplayView.setVisibility(View.VISIBLE);
            fragmentsMessaging.setFullscreen(true);
            videoView.start();
        }

        public void goToEditMode() {
            // Asks the host to hold on this fragment, then restores the clear overlay, the buttons
            // and the sticker layer.
            fragmentsMessaging.lockToCurrentFragment();
            editModeView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
            editModeView.setVisibility(View.VISIBLE);
            editButtonsLayout.setVisibility(View.VISIBLE);
            // Resets the text field to a single space, which later becomes the leading part of a
            // new text sticker's text.
            editTextCover.setText(" ", TextView.BufferType.EDITABLE);
            stickerLayout.setVisibility(View.VISIBLE);
            stickerView.setVisibility(View.VISIBLE);
            // Removing the canvas here is why the draw button must add it again each time.
            if (mainView.indexOfChild(simpleDrawingView) != -1) {
                mainView.removeView(simpleDrawingView);
            }
            // Slides the sticker selector off screen by its own height.
            stickersSelectorGridView.animate().translationY(stickersSelectorGridView.getHeight());
            clearEditTextView();
        }


        /**
         * Called on cancel, back and load failure. It stops video playback and removes all
         * stickers as well as hiding every layer.
         */
        public void clearAll() {
            clearStickersView();
            clearImageView();
            clearVideoView();
            clearEditModeView();
            clearEditTextView();
            clearDrawningView();
        }

        public void clearDrawningView() {
            simpleDrawingView.setVisibility(View.INVISIBLE);
            drawerLayout.setVisibility(View.INVISIBLE);
        }

        public void clearEditModeView() {
            editModeView.setVisibility(View.INVISIBLE);
            // The buttons are made visible again so that they are already shown the next time edit
            // mode appears.
            editButtonsLayout.setVisibility(View.VISIBLE);
        }

        public void clearStickersView() {
            stickerLayout.setVisibility(View.INVISIBLE);
            stickerView.setVisibility(View.INVISIBLE);
            stickerView.removeAllStickers();
        }

        public void clearVideoView() {
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
        }

        public void clearImageView() {
            // Clears both the bitmap and the drawable, then invalidates so the old preview is not
            // drawn again.
            imageDisplayView.setImageBitmap(null);
            imageDisplayView.setImageDrawable(null);
            imageDisplayView.invalidate();
            imageDisplayView.setVisibility(View.INVISIBLE);
        }

        public void clearEditTextView() {
            // Hides the keyboard before clearing focus and resetting the field to a single space.
            Utils.hideSoftKeyboard(getActivity(), editTextCover);
            editTextCover.clearFocus();
            editTextCover.setText(" ", TextView.BufferType.EDITABLE);
            addTextView.setVisibility(View.INVISIBLE);
        }

        public void performOverlayByState() {
            // destroy to prevent old cache to copy on
            imageDisplayView.destroyDrawingCache();
            imageDisplayView.setDrawingCacheEnabled(true);
            Bitmap combinedBitmap = BitmapUtils.overlayBitmaps(imageDisplayView.getDrawingCache(), stickerView.createBitmap());
            imageDisplayView.setImageBitmap(combinedBitmap);
        }


        /**
         * Image mode: composites stickers when the sticker flag is set (drawings were already
         * baked in by the draw done handler), then snapshots the view. Video mode: builds a cover
         * from the image layer only when either flag is set.
         */
        public void onPreparePostDataForUpload(PostCreationData postCreationData, boolean upload) {
            editTextCover.clearFocus();
            if (postCreationData.getCaptureMode().equals(CameraFragment.CaptureMode.IMAGE_MODE.toString())) {

                if (performOverlayStickerOrText) {
                    performOverlayByState();
                }
                imageDisplayView.destroyDrawingCache();
                imageDisplayView.setDrawingCacheEnabled(true);

                Bitmap image = imageDisplayView.getDrawingCache();
                // Copies the snapshot so that the stored bitmap does not depend on the view's
                // drawing cache, which destroyDrawingCache releases.
                postCreationData.setCapturedImage(image.copy(image.getConfig(), true));
            } else if (postCreationData.getCaptureMode().equals(CameraFragment.CaptureMode.VIDEO_MODE.toString())) {

                if (performOverlayStickerOrText || performOverlayImage) {
                    performOverlayByState();
                    imageDisplayView.destroyDrawingCache();
                    imageDisplayView.setDrawingCacheEnabled(true);
                    Bitmap image = imageDisplayView.getDrawingCache();
                    Bitmap rotatedImage;
                    int rotationDegre;

                    // A video rotation of 90 gives a 270-degree cover rotation; any other value,
                    // such as 0 or 270, gives 90.
                    if (postCreationData.getVideoRotation() == 90)
                        rotationDegre = 270;
                    else rotationDegre = 90;
                    Timber.e("video rotation: " + postCreationData.getVideoRotation());

                    rotatedImage = BitmapUtils.rotateBitmap(image,rotationDegre, false);
                    Timber.d(TAG, "upload video post with cover image");

                    // Stores a mutable copy of the rotated snapshot as the video cover.
                    postCreationData.setVideoCoverImage(rotatedImage.copy(rotatedImage.getConfig(), true));

                } else {
                    Timber.d(TAG, "upload video post without cover image");
                }
            }

            // The upload button passes true. Upload builds NewPostUploadTask with the bucket name
            // from resources and the posts reference, starts it, logs the content event, removes
            // this fragment and then reports completion.
            if (upload) {
                // Start transfer data
                newPostUploadTask = new NewPostUploadTask(getActivity(), postCreationData, context.getString(R.string.google_storage_bucket), FirebaseUtil.getPostsRef());
                newPostUploadTask.uploadPost("TestPost");

                FirebaseAnaliticsUtils.generateContent(context, postCreationData);
                fragmentsMessaging.popCurrentFragment();
                editorCompletionCallBack.onComplete(postCreationData);

            } else {

                // For sharing, both share outcomes are reported to the editor callback as a
                // cancel, the share cancel also removes this fragment, and a share failure is
                // ignored.
                shareCompletionCallBack = new ShareCompletionCallBack() {
                    @Override
                    public void onComplete(PostCreationData postCreationData) {
                        //propagate the call to postview data view
                        editorCompletionCallBack.onCanceled(true);
                    }

                    @Override
                    public void onCanceled(boolean canceled) {
                        fragmentsMessaging.popCurrentFragment();
                        //propagate the call to postview data view
                        editorCompletionCallBack.onCanceled(true);
                    }

                    @Override
                    public void onFailed(String msg) {

                    }
                };

                // Pauses the preview before the share fragment is added under the base parent
                // container.
                videoView.pause();
                addShareFragment(getBaseParentId(), postCreationData, shareCompletionCallBack);

            }

        }

        public void startAnimation() {


        }
    }


    // adds a text sticker with white text on a transparent background
    private void addTextSticker(String text) {
        addTextSticker(text, Color.WHITE, R.drawable.sticker_transparent_background);
    }

    /**
     * Builds a text sticker over the given background drawable with bold, centered text and a
     * leading space, fits the text with resizeText, and adds it to stickerView.
     */
    private void addTextSticker(String text, int textColor, int bgImage) {
        stickerView.setVisibility(View.VISIBLE);

        TextSticker sticker = new TextSticker(getContext(), ContextCompat.getDrawable(getContext(), bgImage));
        sticker.setText(" " + text);
        sticker.setTextColor(textColor);

        sticker.setTypeface(Typeface.DEFAULT_BOLD);
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.resizeText();
        stickerView.addSticker(sticker, 1, 1);

    }

    private void addEmojiTextSticker(String emoji, int bitmapWidth) {
        stickerView.setVisibility(View.VISIBLE);
        // Emoji stickers have no background drawable and a fixed 96 by 96 size, and they are
        // tagged with 1.
        TextSticker sticker = new TextSticker(getContext(), null, 96, 96);

        sticker.setTag(1);
        sticker.setText(emoji);
        sticker.resizeText();
        stickerView.addSticker(sticker, 1, 1.3F);


    }

    private void addTextStickerYoutubeDescription(String text, int textColor, int bgImage) {
        stickerView.setVisibility(View.VISIBLE);

        // The sticker is as wide as the screen minus 150 pixels and 150 pixels tall, with a
        // leading space before the text.
        TextSticker sticker = new TextSticker(getContext(), ContextCompat.getDrawable(getContext(), bgImage),
                getContext().getResources().getDisplayMetrics().widthPixels - 150,
                150);
        sticker.setText(" " + text);
        sticker.setTextColor(textColor);

        sticker.setTypeface(Typeface.DEFAULT);
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.resizeText();
        stickerView.addSticker(sticker, 16, 1);
        performOverlayStickerOrText = true;
    }

    private void setUpStickerView() {

        // Sets a single zoom icon, replacing the view's default icons, and fills the selector grid
        // with emoji entries from EmojiData.
        BitmapStickerIcon zoomSticker = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_settings_backup_restore_white_18dp),
                3);
        zoomSticker.setIconEvent(new ZoomIconEvent());
        stickerView.setIcons(Arrays.asList(zoomSticker));

        //fill the sticker selector with the emoji stickers
        stickersSelectorGridView.setAdapter(new StickerGridAdapter(getContext(), EmojiData.emojisFromRaw));

        //implement selection listener of sticker images
        stickersSelectorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stickerView.setVisibility(View.VISIBLE);

                // Takes the tapped grid cell's drawing cache as the sticker image and scales it up
                // three times without filtering, so a 40 by 40 cell becomes a 120 by 120 bitmap.
                view.setDrawingCacheEnabled(true);
                Bitmap origin = view.getDrawingCache();
                Bitmap bitmap = Bitmap.createScaledBitmap(origin, origin.getWidth() * 3, origin.getHeight() * 3, false);
                Drawable drawable = new BitmapDrawable(bitmap);

                DrawableSticker drawableSticker = new DrawableSticker(drawable);
                // After adding the sticker, the selector slides away and the buttons and the
                // details overlay come back.
                stickerView.addSticker(drawableSticker, 1, 1);
                performOverlayStickerOrText = true;

                editButtonsLayout.setVisibility(View.VISIBLE);

                editorTextTagsDeatilsView.setVisibility(View.VISIBLE);

                stickersSelectorGridView.animate().translationY(stickersSelectorGridView.getHeight());

            }
        });


        // Icons start hidden; a sticker click shows them and the clearZoomIcon task hides them
        // again.
        stickerView.setShowIcons(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // show the zoom icon for a short while, and toggle the text sticker background

                stickerView.setShowIcons(true);
                stickerView.invalidate();
                clearZoomIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Timber.e("set chow icon as disabled");
                        stickerView.setShowIcons(false);
                        stickerView.invalidate();
                    }
                }, 2200);

                if (sticker instanceof TextSticker) {
                    TextSticker textSticker = (TextSticker) sticker;
                    // Each click toggles a text sticker between white text on the transparent
                    // background and black text on the white background.
                    if (textSticker.isBackgroundColorFlaf()) {
                        textSticker.setTextColor(ResourcesCompat.getColor(getResources(), R.color.White, null));

                        textSticker.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sticker_transparent_background));
                        textSticker.setBackgroundColorFlaf(false);
                    } else {
                        textSticker.setTextColor(ResourcesCompat.getColor(getResources(), R.color.Black, null));
                        textSticker.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sticker_white_background));
                        textSticker.setBackgroundColorFlaf(true);
                    }

                    textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    // The sticker is replaced in the view before resizeText so that the new
                    // drawable and colors are used, then the view is redrawn.
                    stickerView.replace(textSticker);
                    textSticker.resizeText();
                    stickerView.invalidate();
                }


                Timber.d("onStickerClicked");

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Timber.d("onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Timber.d("onStickerDragFinished");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Timber.d("onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Timber.d("onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Timber.d("onDoubleTapped: double tap will be with two click");
            }


        });
    }


    private void setColorIndicator(int color) {
        // The indicator's background must be a GradientDrawable, or this cast throws.
        GradientDrawable drawable = (GradientDrawable) colorIndicator.getBackground();
        drawable.setColor(color);
    }


    @Override
    public boolean onBackPressed() {
        // Calls the base handling first, then clears every layer and reports a cancel to the
        // editor callback.
        super.onBackPressed();
        //clear any active data
        getStateManager().clearAll();
        editorCompletionCallBack.onCanceled(true);
        return false;
    }


}
