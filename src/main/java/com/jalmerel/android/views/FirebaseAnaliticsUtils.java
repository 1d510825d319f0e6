/*
 * Mirrors the Firebase event logging of CustomAnalyticsUtils with the same event names and
 * parameter keys, and for some actions also records a readable step through
 * CustomAnalyticsUtils.appendStep. That call applies its own analytics-permission check and
 * catches its own errors, so the Firebase event is unaffected by it. In methods that do both, the
 * event is logged first and the step second, except recordTimeSpent, which appends the step before
 * logging. The resize, counter, ad, playlist, screen, sign-up skipping and story methods log to
 * Firebase only.
 */
package com.jalmerel.android.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalmerel.android.activity_fragment.CameraFragment;
import com.kossover.core.flow.models.PostCreationData;

public class FirebaseAnaliticsUtils {

    public enum SOURCE_PAGE {
        MUSIC_LIBRARY, FLOAT_SERVICE
    }

    public static final String CHAT_MESSAGE = "chat_message";
    public static final String GENERATE_POST = "generate_post";
    public static final String COUNTERS = "counters";
    public static final String STORIES = "stories";

    /**
     * The item list string doubles as the funnel step name, so the same text appears in both
     * records.
     */
    public static void selectContent(Context context, String contentType, String itemList) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_list", itemList);
        mFirebaseAnalytics.logEvent("select_content", bundle);

        CustomAnalyticsUtils.appendStep(context, itemList);
    }

    public static void goToMusicLibrary(Context context, boolean goToMusicLib) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putBoolean("go_to_music_lib", goToMusicLib);
        mFirebaseAnalytics.logEvent("select_content", bundle);
        // Records a fixed step name whether goToMusicLib is true or false.
        CustomAnalyticsUtils.appendStep(context, "go_to_music_library");
    }

    public static void onMinimizeExpand(Context context, String minimizeExpand) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("floating_resize", minimizeExpand);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Counter events such as this one go only to Firebase, with no funnel step.
     */
    public static void onResizeCounters(Context context, int minimizeCount, int expandCount) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putInt("minimize_count", minimizeCount);
        bundle.putInt("expand_count", expandCount);
        mFirebaseAnalytics.logEvent(COUNTERS, bundle);
    }

    /**
     * Like the other ad methods, logs "google_ads" without a funnel step.
     */
    public static void onTryToShowAds(Context context, boolean tryToShowAds) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putBoolean("show_ads_try", tryToShowAds);
        mFirebaseAnalytics.logEvent("google_ads", bundle);

    }

    public static void onShowAds(Context context, boolean showAds) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putBoolean("show_ads", showAds);
        mFirebaseAnalytics.logEvent("google_ads", bundle);

    }

    public static void onShowAdsOperation(Context context, String adsOperation) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("ads_operation", adsOperation);
        mFirebaseAnalytics.logEvent("google_ads", bundle);

    }

    /**
     * minutes starts at 0 so the step string can still be built if the conversion throws. The step
     * rounds with Math.round, so a difference of 630 gives 21, then 10.5, then
     * "time_spent_on_service_11_min".
     */
    public static void recordTimeSpent(Context context, long startTime, long endTime) {
        Bundle bundle = null;
        FirebaseAnalytics mFirebaseAnalytics = null;
        float minutes = 0f;
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            long seconds = ((endTime - startTime) / 30);
            minutes = seconds * 0.5f;
            bundle = new Bundle();
            bundle.putFloat("totalTime", minutes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CustomAnalyticsUtils.appendStep(context, "time_spent_on_service_" + Integer.toString(Math.round(minutes)) + "_min");
        mFirebaseAnalytics.logEvent(COUNTERS, bundle);
    }

    public static void sessionCount(Context context, int sessionCount) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putInt("sessions_count", sessionCount);
        mFirebaseAnalytics.logEvent(COUNTERS, bundle);
    }

    public static void playsCount(Context context, int playsCount) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putInt("plays_count", playsCount);
        mFirebaseAnalytics.logEvent(COUNTERS, bundle);
    }

    public static void createPlaylist(Context context, boolean createPlaylist) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putBoolean("create_playlist", createPlaylist);
        mFirebaseAnalytics.logEvent(COUNTERS, bundle);
    }

    public static void createPlaylistName(Context context, String playlistName) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("playlist_name", playlistName);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    public static void setCurrentScreen(Context context, Activity activity, String screenName) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null/* class override */);
    }

    /**
     * The raw search term goes into the step, so "rock" yields "search_for_rock".
     */
    public static void searchTerm(Context context, String searchTerm, SOURCE_PAGE sourcePage) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("source", sourcePage.toString());
        bundle.putString("search_term", searchTerm);
        mFirebaseAnalytics.logEvent("search", bundle);
        CustomAnalyticsUtils.appendStep(context, "search_for_" + searchTerm);
    }

    /**
     * The step is the source text appended to "click_on_controllers_".
     */
    public static void controllersClick(Context context, String source) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        mFirebaseAnalytics.logEvent("controllers_click", bundle);
        CustomAnalyticsUtils.appendStep(context, "click_on_controllers_" + source);
    }

    /**
     * Only the Firebase item_id is capped at 99 characters; the funnel step keeps the full source.
     * A null source is stored as a null item_id and becomes "play_video_null" through string
     * concatenation.
     */
    public static void videoPlay(Context context, String source) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        String itemId = source;
        try {
            if (itemId.length() >= 100)
                itemId = itemId.substring(0, 99);
        } catch (Exception ignored) {
        }
        bundle.putString("item_id", itemId);
        mFirebaseAnalytics.logEvent("select_content", bundle);
        CustomAnalyticsUtils.appendStep(context, "play_video_" + source);
    }

    /**
     * Besides the event flags, the step joins post type and capture mode, so type "story" and mode
     * "video" give "create_post_story_video". The capture mode must be non-null for the equals
     * call.
     */
    public static void generateContent(Context context, PostCreationData postCreationData) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putInt("camera_id", postCreationData.getCameraId());
        bundle.putBoolean("youtube", postCreationData.getYouTubeProps() != null);
        bundle.putBoolean("sunnyAsk", postCreationData.getSunnyAskModel() != null);
        bundle.putBoolean("image", postCreationData.getCaptureMode().equals(CameraFragment.CaptureMode.IMAGE_MODE.toString()));
        bundle.putString("postCaptureMode", postCreationData.getCaptureMode());
        bundle.putString("postType", postCreationData.getPostType());
        mFirebaseAnalytics.logEvent(GENERATE_POST, bundle);
        CustomAnalyticsUtils.appendStep(context, "create_post_" + postCreationData.getPostType() + "_" + postCreationData.getCaptureMode());
    }

    /**
     * The type goes both into the chat_message event and into a "chat_message_" step.
     */
    public static void messageSent(Context context, String type) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        mFirebaseAnalytics.logEvent(CHAT_MESSAGE, bundle);
        CustomAnalyticsUtils.appendStep(context, "chat_message_" + type);
    }


    /**
     * Logs to Firebase only, with a boolean under the content_type key that selectContent fills
     * with a string.
     */
    public static void skipSignUp(Context context, boolean skip) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putBoolean("content_type", skip);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Sends content_type true under "stories", matching STORIES, with no funnel step.
     */
    public static void storyView(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putBoolean("content_type", true);
        mFirebaseAnalytics.logEvent("stories", bundle);
    }

}
