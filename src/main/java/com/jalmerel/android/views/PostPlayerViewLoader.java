/*
 * Shows one post (image or video) in a fullscreen overlay that is inflated once and attached to a
 * requesting ViewGroup, with an author/description strip, an options dialog and tap or long-press
 * gestures. playPost is the standalone path: it attaches the overlay itself, and a tap removes it.
 * playPostSequentially is the story path: it never attaches the overlay, so addViewToParent must
 * already have run, and taps and finished media call iStoriesPlayerManager.onStoryDone. Media is
 * handled by loadVideoPostToDisplay or playImagePost. The pause and resume helpers share
 * imagePostTimer, videoPlayerCurrentPosistion and alertDialog with showPopup and removePlayerView.
 */
package com.jalmerel.android.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalmerel.android.R;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.NewPostUploadTask;
import com.kossover.core.api.Models.FirePost;
import com.kossover.core.api.Models.FirePostMeta;
import com.kossover.core.api.Models.FragmentsMessaging;
import com.kossover.core.api.Models.ItemWrapper;
import com.kossover.core.api.callbacks.GetSavePostContentToDevice;
import com.kossover.core.api.callbacks.IPostPrepared;
import com.kossover.core.api.callbacks.IStoriesPlayerManager;
import com.kossover.core.media.TimerRunnable;
import com.kossover.core.utils.DescriptionUtils;
import com.kossover.core.utils.GlideUtil;
import com.kossover.core.utils.Utils;
import com.kossover.core.utils.cache.CacheManager;
import com.kossover.core.utils.cache.FireBaseCacheManager;

import java.io.File;

import timber.log.Timber;

/**
 * ViewLoader for all post type, control over how to display a post for the user
 */

public class PostPlayerViewLoader implements PopupMenu.OnMenuItemClickListener {

    /**
     * When true, attaching the overlay locks navigation to the current fragment through
     * fragmentsMessaging, and removing it unlocks navigation again.
     */
    private boolean isBaseFragment=false;
    ImageView postImagePlayer;
    VideoView postVideoPlayer;
    ViewGroup postPlayerView;
    /**
     * Timer for the image post on screen, or null when no image timer is active. Every pause,
     * resume and elapsed path checks it for null first.
     */
    TimerRunnable imagePostTimer;
    /**
     * Options dialog built by showPopup. It is kept so removePlayerView can dismiss it and
     * ShareTrigger can replace its dismiss listener.
     */
    AlertDialog alertDialog;

    private FragmentsMessaging fragmentsMessaging;
    /**
     * Completion and tap handlers call onStoryDone on this directly, so it has to be set through
     * the setter before a post can finish.
     */
    IStoriesPlayerManager iStoriesPlayerManager;  // use to indicate stories is done

    private FireBaseCacheManager fireBaseCacheManager;
    private ImageButton openPostMenu;
    private ProgressBar loadingPostResourceProgressBar;
    /**
     * User id compared with the post author in showPopup to choose the owner's menu.
     */
    private String CUID;
    /**
     * Playback position in milliseconds, written by pauseVideo and read by resumeVideo's seekTo.
     * It starts at 0.
     */
    int videoPlayerCurrentPosistion=0;

    private ViewGroup viewRequester;
    private Context context;
    private LayoutInflater inflater;

    private View displayPostData;
    private TextView displayPostUserName;
    private TextView when;

    /**
     * The overlay and its child views are built once here and reused for every post. The overlay
     * is not placed on screen until addViewToParent runs.
     */
    public PostPlayerViewLoader(Context context, LayoutInflater inflater, FragmentsMessaging fragmentsMessaging, ViewGroup viewRequester, String UID, boolean isBaseFragment) {
        this.context=context;
        this.inflater = inflater;
        this.viewRequester = viewRequester;
        CUID=UID;
        this.fragmentsMessaging=fragmentsMessaging;
        this.isBaseFragment=isBaseFragment;

        // Used only by loadVideoPostToDisplay to fetch a local file for a video URL.
        fireBaseCacheManager=new FireBaseCacheManager(context);
        // load post data player from layout inflater
        postPlayerView = ( ViewGroup) inflater.inflate(R.layout.post_player_view, null);
         // setOnClickListener also makes the root clickable from the start. playPost and
         // playPostSequentially later replace this listener.
         postPlayerView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                // triggered when user press on post player mainly for Fullscreen
             }
         });


        // removePlayerView looks the overlay up by this tag inside viewRequester.
        postPlayerView.setTag("player");
        postImagePlayer= postPlayerView.findViewById(R.id.imageView);
        postVideoPlayer=postPlayerView.findViewById(R.id.video_view_post_player);
        displayPostData=postPlayerView.findViewById(R.id.displayPostData);
        // The info strip stays hidden until setDisplayDataPost fills it for a post.
        displayPostData.setVisibility(View.INVISIBLE);
        displayPostUserName =displayPostData.findViewById(R.id.displayPostUserName);
        when=displayPostData.findViewById(R.id.when);
        openPostMenu = postPlayerView.findViewById(R.id.report_violation_indicator);
        loadingPostResourceProgressBar=postPlayerView.findViewById(R.id.progressBar);

        loadingPostResourceProgressBar.setVisibility(View.INVISIBLE);

        // mutate() gives this bar its own drawable state, so the purple MULTIPLY tint does not
        // leak to other views built from the same drawable resource.
        loadingPostResourceProgressBar.getIndeterminateDrawable()
                .mutate().setColorFilter(ResourcesCompat.getColor(context.getResources(),R.color.MediumPurple,null),
                PorterDuff.Mode.MULTIPLY);
    }

    public IStoriesPlayerManager getIStoriesPlayerManager() {
        return iStoriesPlayerManager;
    }

    public void setIStoriesPlayerManager(IStoriesPlayerManager iStoriesPlayerManager) {
        this.iStoriesPlayerManager = iStoriesPlayerManager;
    }

    public int getVideoPlayerCurrentPosistion() {
        return videoPlayerCurrentPosistion;
    }

    public void setVideoPlayerCurrentPosistion(int videoPlayerCurrentPosistion) {
        this.videoPlayerCurrentPosistion = videoPlayerCurrentPosistion;
    }

    /**
     * Shows the video view and spinner, hides the image view, then asks the cache manager for a
     * local file keyed by the post's full URL. The rest happens in the callback. A null file shows
     * a toast. With playAfterLoad false, the callback does nothing with the file.
     */
    public void loadVideoPostToDisplay(final FirePost videoPost, final IPostPrepared postPrepared , final boolean playAfterLoad){
        postVideoPlayer.setVisibility(View.VISIBLE);
        loadingPostResourceProgressBar.setVisibility(View.VISIBLE);
        postImagePlayer.setVisibility(View.INVISIBLE);
        // open a cachedfile which will for this scenario: open from cache or download
        CacheManager.ICacheCallback cacheCallback=new CacheManager.ICacheCallback() {
            @Override
            public void getCachedFile(File file) {
                // A null file means the cache manager could not return the video, so playback is
                // not started.
                if(file==null){
                    Timber.e("can't get file");
                    Toast.makeText(context, "Can't load this post", Toast.LENGTH_SHORT).show();
                }else{
                    if(playAfterLoad){
                        loadingPostResourceProgressBar.setVisibility(View.INVISIBLE);
                        // onPostLoaded is sent before playback begins. The callers here leave it
                        // empty.
                        postPrepared.onPostLoaded();
                        postVideoPlayer.setVideoPath(file.getPath());
                        postVideoPlayer.setVisibility(View.VISIBLE);
                        // start() runs before the prepared listener is attached. VideoView keeps
                        // the start request and begins once preparation finishes.
                        postVideoPlayer.start();
                        postVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(final MediaPlayer mp) {
                                // show the cover image if the post has one
                                if(videoPost.getCoverImageUrl()!=null){
                                    loadingPostResourceProgressBar.setVisibility(View.INVISIBLE);
                                    postImagePlayer.setVisibility(View.VISIBLE);
                                    // load the cover image on front ground during the video loading
                                    GlideUtil.loadImage(videoPost.getCoverImageUrl(),postImagePlayer);
                                    Timber.d("add cover image to post display");
                                }

                            }
                        });

                        // The end of the clip is forwarded to the caller's onPostCompletion, which
                        // in both play methods clears the video view and reports the story as
                        // done.
                        postVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                postPrepared.onPostCompletion();
                            }
                        });

                    }
                }

            }
        };


        // The post's full URL is the cache key, so a second play of the same post can reuse the
        // stored file.
        fireBaseCacheManager.getOrAddCacheFireBaseFile(videoPost.getFull_url(),cacheCallback);

    }
    /**
     * Tears the overlay down in order: close the dialog, stop and drop the image timer, hide the
     * spinner, clear the strip and its listener, leave fullscreen, detach the view, and finally
     * unlock navigation if it was locked in addViewToParent.
     */
    public void removePlayerView() {
        if (alertDialog!=null){
           alertDialog.dismiss();
            alertDialog=null;
        }
        // CLEAR IMAGE TIMER
        if(imagePostTimer!=null){
            // The field is set to null after stopping, so later pauseImageTimer or
            // resumeImageTimer calls do nothing.
            imagePostTimer.stopAndGetTimer();
            imagePostTimer=null;
        }

        // make sure to change view visibility state
        loadingPostResourceProgressBar.setVisibility(View.GONE);
        // clear layout previous view data.
        clearPostUserData();

        displayPostData.setOnClickListener(null);
        // change Fullscreen state for exit FullScreen
        fragmentsMessaging.setFullscreen(false);
        // Removes whichever child of viewRequester carries the "player" tag set in the
        // constructor.
        viewRequester.removeView(viewRequester.findViewWithTag("player"));

        // Mirrors the lock taken in addViewToParent, so the two must stay paired for base
        // fragments.
        if(isBaseFragment){
            fragmentsMessaging.unlockToCurrentFragment();
        }
    }

    /**
     * Attaches the overlay with the layout params from Utils and enters fullscreen. It must run
     * before removePlayerView, which undoes each of these steps.
     */
    public void addViewToParent(){
        viewRequester.addView(postPlayerView,Utils.createSurfaceViewLayoutParams());
        fragmentsMessaging.setFullscreen(true);
        if(isBaseFragment){
            fragmentsMessaging.lockToCurrentFragment();
        }

    }

    /**
     * Plays a local video path directly, without the cache lookup. Unlike loadVideoPostToDisplay,
     * completion here only clears the info strip and does not call prepared.onPostCompletion.
     */
    public void playVideoPost(final FirePost videoPost, final IPostPrepared prepared, String videoPath){
        prepared.onPostLoaded();
        postVideoPlayer.setVideoPath(videoPath);
        loadingPostResourceProgressBar.setVisibility(View.INVISIBLE);
        postVideoPlayer.setVisibility(View.VISIBLE);
        postVideoPlayer.start();
        postVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // show the cover image if the post has one
                if(videoPost.getCoverImageUrl()!=null){
                    loadingPostResourceProgressBar.setVisibility(View.INVISIBLE);
                    postImagePlayer.setVisibility(View.VISIBLE);
                    // load the cover image on front ground during the video loading
                    GlideUtil.loadImage(videoPost.getCoverImageUrl(),postImagePlayer);
                    Timber.d("add cover image to post display");
                }

            }
        });

        postVideoPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        clearPostUserData();
                    }
                });
    }

    /**
     * Shows the image view and spinner, then creates a TimerRunnable whose elapsed callback stops
     * it and calls onPostCompletion. The timer is only started from the Glide ready callback, so
     * the viewing time counts from when the image appears, not from the request.
     */
    public void playImagePost(final FirePost post, final IPostPrepared iPostPrepared){
        postImagePlayer.setVisibility(View.VISIBLE);
        loadingPostResourceProgressBar.setVisibility(View.VISIBLE);


        // timer for how long the image is shown
        imagePostTimer = new TimerRunnable(6,true)
                .setTimeIndicatorPublisher(new TimerRunnable.TimeIndicatorPublisher() {
                    @Override
                    public void onTimeElapsed() {

                        // The field may already be null if removePlayerView or a new post cleared
                        // it before time ran out.
                        if(imagePostTimer!=null){
                            imagePostTimer.stopAndGetTimer();
                        }
                        iPostPrepared.onPostCompletion();

                    }

                    @Override
                    public void onTimeStarted() {

                    }
                });

        // load the image and start the timer once it is shown
        GlideUtil.loadImageWithProgressBar(post.getFull_url(),postImagePlayer,loadingPostResourceProgressBar,new GlideUtil.ImageReadyCallBack() {
            @Override
            public void onImageLoaded() {
                // The image can arrive after the player was closed or another post replaced the
                // timer, so the field is checked again here.
                if(imagePostTimer!=null){
                    imagePostTimer.startTimer();
                }
            }

            @Override
            public void onImageLoadFailed() {

            }
        });

    }

    /**
     * Hides the strip and empties the user name. The "when" text is left as it is and overwritten
     * by the next setDisplayDataPost.
     */
    public void clearPostUserData(){
        displayPostData.setVisibility(View.INVISIBLE);
        displayPostUserName.setText("",TextView.BufferType.EDITABLE);
    }

    /**
     * Casts the wrapped data to FirePost and shows "@" plus the author's full name. With
     * FirePostMeta metadata, the description comes from the fake-location helper when
     * isManipulateLocation is true, otherwise from the normal helper. For any other metadata type,
     * the "when" text is not changed.
     */
    public void setDisplayDataPost(ItemWrapper postWrapper){
        final FirePost data = (FirePost) postWrapper.getData();

        displayPostData.setVisibility(View.VISIBLE);
        displayPostUserName.setText("@"+data.getAuthor().getFull_name());
        if(postWrapper.getMetaData() instanceof FirePostMeta){
            if(((FirePostMeta)postWrapper.getMetaData()).isManipulateLocation()){
                when.setText(DescriptionUtils.getPostDescriptionByPostFake(context,postWrapper,false));
                return;
            }
            when.setText(DescriptionUtils.getPostDescriptionByPost(postWrapper,false));
        }
    }

    /**
     * Standalone playback: the overlay is attached first, then the strip, options button, gestures
     * and media are set up. A short tap closes the player. A press longer than 300 ms pauses it
     * until release, using the handler, runnable and flag fields at the bottom of the class.
     */
    public void playPost(ItemWrapper postWrapper){
        addViewToParent();
        // CLEAR IMAGE TIMER
        if(imagePostTimer!=null){
            // Stops the previous image timer before a new post starts, so its elapsed callback
            // cannot end the new post.
            imagePostTimer.stopTimer();
            imagePostTimer =null;
        }
        // A failed cast or a missing field anywhere below ends up here, and the user only sees a
        // toast.
        try{
            final FirePost firePost = (FirePost) postWrapper.getData();
            setDisplayDataPost(postWrapper);
            // using analitics
            FirebaseAnaliticsUtils.selectContent(context,"post",firePost.getPostMediaType());

            // open the post options menu (report etc..)
            openPostMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both pauses are needed because the type of the current post is not checked
                    // here. The dialog's dismiss listener resumes playback.
                    pauseImageTimer();
                    pauseVideo();
                    showPopup(firePost);
                }
            });

            final String postMediaType = firePost.getPostMediaType();

            View.OnClickListener displayDataOnClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePlayerView();
                }
            };

            View.OnClickListener playerOnclickListener= new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePlayerView();
                }
            };
            // HANDLERS
            displayPostData.setOnClickListener(displayDataOnClickListener);

            // Returning true consumes every touch on the strip, so this listener alone decides
            // between a tap and a long press.
            displayPostData.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // On press down, a pause is scheduled 300 ms later. If the finger is still
                    // down by then, runnablePausePlayer sets the long-press flag and pauses
                    // playback.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){

                        // If user press for more than 300ms, make it a LongPress.

                        handler.postDelayed(runnablePausePlayer, 300);

                    }

                    // On release, the pending pause is cancelled. Released at 200 ms: the runnable
                    // never ran, the flag is false, and the player closes. Released at 500 ms: the
                    // runnable ran at 300 ms, so the flag is reset and playback resumes.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        handler.removeCallbacks(runnablePausePlayer);
                        if(mBooleanIsLongPressed){
                            mBooleanIsLongPressed=false;
                            resumeImageTimer();
                            resumeVideo();
                        }else{
                            removePlayerView();
                        }
                    }
                    return true;
                }
            });

            postPlayerView.setOnClickListener(playerOnclickListener);

            // The media type is compared with the enum constant names. Posts that are neither
            // VIDEO nor IMAGE load no media but still show the strip and count a view.
            if (postMediaType.equals(FirePost.PostMediaType.VIDEO.toString())) {

                loadVideoPostToDisplay(firePost, new IPostPrepared() {
                    @Override
                    public void onPostCompletion() {
                        loadingPostResourceProgressBar.setVisibility(View.GONE);
                        postVideoPlayer.setVisibility(View.GONE);
                        // Clearing the URI and both listeners detaches the finished clip before
                        // the story is reported done, so old callbacks do not fire into the next
                        // post.
                        postVideoPlayer.setVideoURI(null);
                        postVideoPlayer.setOnCompletionListener(null);
                        postVideoPlayer.setOnPreparedListener(null);
                        iStoriesPlayerManager.onStoryDone();
                    }

                    @Override
                    public void onPostLoaded() {

                    }
                },true);


            }

            if (postMediaType.equals(FirePost.PostMediaType.IMAGE.toString())) {
                Timber.d("post type to play :  image");
                playImagePost(firePost, new IPostPrepared() {
                    @Override
                    public void onPostCompletion() {
                        iStoriesPlayerManager.onStoryDone();
                    }

                    @Override
                    public void onPostLoaded() {

                    }
                });
            }

                // Only posts of type POST are counted: once per post, keyed by author uid and
                // wrapper key, and once in the author's total.
                if (firePost.getPostType().equals(NewPostUploadTask.PostType.POST.toString())) {
                    // mark the single post as watched by current user update post seen by users
                    FirebaseCommonCalls.increaseNumberOfViews(firePost.getAuthor().getUid(), postWrapper.getKey());
                    FirebaseCommonCalls.increaseNumberOfViewsPerUser(firePost.getAuthor().getUid());
                }

            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(context,"Failed to load post",Toast.LENGTH_SHORT).show();
            }

    }




    /**
     * Story playback, the same setup as playPost except that it does not attach the overlay, and
     * every tap or finished media calls onStoryDone instead of closing. Each call makes its own
     * handler and long-press flag, and the touch listener set by the latest call replaces the
     * earlier one.
     */
    public void playPostSequentially(ItemWrapper postWrapper){

        final Handler handler = new Handler();
        // A one-element array lets the anonymous runnable and touch listener change a captured
        // final local.
        final boolean[] mBooleanIsLongPressed = {false};
        final Runnable runnablePausePlayer = new Runnable() {
            @Override
            public void run() {
                mBooleanIsLongPressed[0] = true;
                pauseImageTimer();
                pauseVideo();
            }
        };


        // CLEAR IMAGE TIMER
        if(imagePostTimer!=null){
            imagePostTimer.stopTimer();
            imagePostTimer =null;
        }
        try{
            final FirePost firePost = (FirePost) postWrapper.getData();
            setDisplayDataPost(postWrapper);

            // using analitics
            FirebaseAnaliticsUtils.selectContent(context,"post",firePost.getPostMediaType());

            // open the post options menu (report etc..)
            openPostMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseImageTimer();
                    pauseVideo();
                    showPopup(firePost);
                }
            });

            final String postMediaType = firePost.getPostMediaType();

            // In story mode a tap on the strip or on the player moves on to the next story instead
            // of closing.
            View.OnClickListener displayDataOnClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iStoriesPlayerManager.onStoryDone();
                }
            };

            View.OnClickListener playerOnclickListener= new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingPostResourceProgressBar.setVisibility(View.GONE);
                    iStoriesPlayerManager.onStoryDone();
                }
            };
            // HANDLERS
            displayPostData.setOnClickListener(displayDataOnClickListener);

            displayPostData.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(event.getAction() == MotionEvent.ACTION_DOWN){

                        // If user press for more than 300ms, make it a LongPress.

                        handler.postDelayed(runnablePausePlayer, 300);

                    }

                    // Same tap and long-press rule as playPost, but a short release advances the
                    // story through onStoryDone.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        handler.removeCallbacks(runnablePausePlayer);
                        if(mBooleanIsLongPressed[0]){
                            mBooleanIsLongPressed[0]=false;
                            resumeImageTimer();
                            resumeVideo();
                        }else{
                            iStoriesPlayerManager.onStoryDone();
                        }
                    }
                    return true;
                }
            });

            postPlayerView.setOnClickListener(playerOnclickListener);

            if (postMediaType.equals(FirePost.PostMediaType.VIDEO.toString())) {

                loadVideoPostToDisplay(firePost, new IPostPrepared() {
                    @Override
                    public void onPostCompletion() {
                        loadingPostResourceProgressBar.setVisibility(View.GONE);
                        postVideoPlayer.setVisibility(View.GONE);
                        postVideoPlayer.setVideoURI(null);
                        postVideoPlayer.setOnCompletionListener(null);
                        postVideoPlayer.setOnPreparedListener(null);
                        iStoriesPlayerManager.onStoryDone();
                    }

                    @Override
                    public void onPostLoaded() {

                    }
                },true);


            }

            if (postMediaType.equals(FirePost.PostMediaType.IMAGE.toString())) {
                Timber.d("post type to play :  image");
                playImagePost(firePost, new IPostPrepared() {
                    @Override
                    public void onPostCompletion() {
                        // Hides the spinner and the video view before moving on, so the next post
                        // starts from a clean view state.
                        loadingPostResourceProgressBar.setVisibility(View.GONE);
                        postVideoPlayer.setVisibility(View.GONE);
                        iStoriesPlayerManager.onStoryDone();
                    }

                    @Override
                    public void onPostLoaded() {

                    }
                });
            }
            if (firePost.getPostType().equals(NewPostUploadTask.PostType.POST.toString())) {
                // mark the single post as watched by current user update post seen by users
                FirebaseCommonCalls.increaseNumberOfViews(firePost.getAuthor().getUid(), postWrapper.getKey());
                FirebaseCommonCalls.increaseNumberOfViewsPerUser(firePost.getAuthor().getUid());
            }

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context,"Failed to load post",Toast.LENGTH_SHORT).show();
        }
    }


    // popup menu

    public void showPopup(final FirePost firePost) {

        // Builds a list dialog whose choices depend on the post. MESSAGE_POST gets the chat menu
        // with only report at index 0. The author gets share, save and delete. Everyone else gets
        // share, report and copy id. The switch cases use list positions, so each string array's
        // order must match its cases.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        boolean isCurrentUser= firePost.getAuthor().getUid().equals(CUID);
        if(firePost.getPostType().equals(NewPostUploadTask.PostType.MESSAGE_POST.toString())){
            builder.setItems(context.getResources().getStringArray(R.array.post_loader_menu_options_chat), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0 :
                            // report violation
                            FirebaseCommonCalls.reportOnViolationChatMessage(context,firePost.getKey(), FirebaseUtil.getCurrentUserId());
                            break;

                    }
                }
            });
        }else{
            if (isCurrentUser) {
                // generate menu for current user options.
                builder.setItems(context.getResources().getStringArray(R.array.post_loader_menu_options_current_user), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0 :
                                // share
                                ShareTrigger(firePost);
                                break;

                            case 1:
                                // save
                                if(isCurrentUser){
                                    // check for safety match id
                                    if(FirebaseUtil.getCurrentUserId().equals(firePost.getAuthor().getUid())){
                                        // save to gallery post
                                        Utils.savePostContentToDevice(context, firePost, true, new GetSavePostContentToDevice() {
                                            @Override
                                            public void onComplete(String savedPath) {
                                                if(savedPath==null||savedPath.isEmpty()){
                                                    Toast.makeText(context,"failed to save "+
                                                            (firePost.getPostMediaType().equals(FirePost.PostMediaType.IMAGE.toString()) ? "Image ":"Video "),Toast.LENGTH_SHORT).show();
                                                   return;
                                                }
                                                Toast.makeText(context,(firePost.getPostMediaType().equals(FirePost.PostMediaType.IMAGE.toString()) ? "Image ":"Video ")+"saved into "+savedPath,Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    }
                                }

                                break;
                            case 2 :
                                // The toast appears right after the delete call is issued. The
                                // code does not wait for a result.
                                FirebaseCommonCalls.deletePost(firePost.getKey());
                                Toast.makeText(context,"story deletion done",Toast.LENGTH_LONG).show();
                                break;

                            // Indexes without a case resume playback directly. Choosing any item
                            // also closes the dialog, which triggers the dismiss listener.
                            default :
                                resumeImageTimer();
                                resumeVideo();
                        }
                    }
                });

            } else{
                builder.setItems(context.getResources().getStringArray(R.array.post_loader_menu_options), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0 :
                                // share
                                ShareTrigger(firePost);
                                break;

                            case 1:
                                // report violation
                                FirebaseCommonCalls.reportOnViolation(context,firePost.getKey(), FirebaseUtil.getCurrentUserId());
                                break;
                            case 2 :
                                // Copies the post key as plain text, using the key itself as the
                                // clip label.
                                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(firePost.getKey(), firePost.getKey());
                                clipboardManager.setPrimaryClip(clip);
                                Toast.makeText(context,"Story ID number have been copied to clipboard :"+firePost.getKey(),Toast.LENGTH_LONG).show();
                                break;
                            default :
                                resumeImageTimer();
                                resumeVideo();
                        }
                    }
                });
            }
        }
        // Any dismissal (item choice, back, or an outside tap) resumes the image timer and the
        // video, unless ShareTrigger has already replaced this listener.
        alertDialog=builder.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resumeImageTimer();
                resumeVideo();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns false, so the menu item click is not reported as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
    /**
     * stopTimer keeps the timer object so resumeImageTimer can continue it. removePlayerView
     * instead stops the timer and drops it.
     */
    public void pauseImageTimer(){
        if(imagePostTimer!=null){
            imagePostTimer.stopTimer();
        }
    }
    public void resumeImageTimer(){
        if(imagePostTimer!=null){
            imagePostTimer.resumeTimer();
        }
    }
    /**
     * Seeks to the position saved by pauseVideo, then starts. The saved position stays as it is
     * until the next pause overwrites it.
     */
    public void resumeVideo(){
        if(postVideoPlayer!=null){
            postVideoPlayer.seekTo(getVideoPlayerCurrentPosistion());
            postVideoPlayer.start();
        }
    }
    /**
     * The position is saved only while playing. Paused at 4200 ms, the field holds 4200 and
     * resumeVideo seeks back there. Calling this when not playing keeps the earlier value.
     */
    public void pauseVideo(){
        if(postVideoPlayer.isPlaying()){
            setVideoPlayerCurrentPosistion(postVideoPlayer.getCurrentPosition());
            postVideoPlayer.pause();
        }
    }

    /**
     * First swaps the dialog's dismiss listener for an empty one, so closing the menu after
     * choosing share leaves playback paused. It then pauses by media type, saves a copy with the
     * flag false, and hands the path to the matching share helper. It relies on alertDialog being
     * set, which holds because it is only reached from the dialog's items.
     */
    private void ShareTrigger(final FirePost post) {
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        if (post.getPostMediaType().equals(FirePost.PostMediaType.VIDEO.toString())) {
            pauseVideo();
            Utils.savePostContentToDevice(context, post, false, new GetSavePostContentToDevice() {
                @Override
                public void onComplete(String savedPath) {
                    // A null or empty path means the copy could not be made, so nothing is shared.
                    if(savedPath==null||savedPath.isEmpty()){
                        Toast.makeText(context,"failed to Share",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    shareVideo(savedPath);
                }
            });

        }

        if (post.getPostMediaType().equals(FirePost.PostMediaType.IMAGE.toString())) {
            pauseImageTimer();
            Utils.savePostContentToDevice(context, post, false, new GetSavePostContentToDevice() {
                @Override
                public void onComplete(String savedPath) {
                    if(savedPath==null||savedPath.isEmpty()){
                        Toast.makeText(context,"failed to Share",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    shareImage(savedPath);
                }
            });
        }
    }

    /**
     * Passes true to shareTo for video, where shareImage passes false.
     */
    private void shareVideo(String savedPath){
        Utils.shareTo(context,savedPath,true);

    }
    private void shareImage(String savedPath){
        Utils.shareTo(context,savedPath,false);

    }
    /**
     * Created with the constructing thread's Looper, so the delayed long-press runnable runs on
     * that thread. playPost's touch listener uses it.
     */
    private final Handler handler = new Handler();
    /**
     * Marks the press as long and pauses both media kinds. The type of the current post is not
     * checked.
     */
    private final Runnable runnablePausePlayer = new Runnable() {
        @Override
        public void run() {
            mBooleanIsLongPressed = true;
            pauseImageTimer();
            pauseVideo();

        }
    };
    /**
     * Set by runnablePausePlayer and read then reset on release in playPost's touch listener.
     */
    boolean mBooleanIsLongPressed = false;
  }
