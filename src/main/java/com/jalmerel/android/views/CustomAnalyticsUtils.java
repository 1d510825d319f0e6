/*
 * Records app usage in two ways. Most methods get the shared FirebaseAnalytics instance, fill a
 * Bundle with one or two parameters and log it under an event name. appendStep instead writes a
 * timestamped step string through FirebaseCommonCalls into a funnel keyed by date and session.
 * Event names repeat across methods, so unrelated actions land under "select_content", "counters"
 * or "google_ads" and differ only by parameter keys. The class holds no state; each call fetches
 * the analytics instance anew, and appendStep rereads its gating flag, country, session number and
 * user id on every call.
 */
package com.jalmerel.android.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalmerel.android.activity_fragment.CameraFragment;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.kossover.core.flow.models.PostCreationData;
import com.kossover.core.utils.SharedPreferencesHelper;
import com.kossover.core.utils.Utils;

import java.util.Locale;

import timber.log.Timber;

public class CustomAnalyticsUtils {

    /**
     * Passed to searchTerm, where the constant's name, such as MUSIC_LIBRARY, becomes the "source"
     * parameter, since the enum keeps the default toString.
     */
    public enum SOURCE_PAGE {
        MUSIC_LIBRARY, FLOAT_SERVICE
    }

    /**
     * Event names used by the logging methods below; COUNTERS groups several numeric and flag
     * events under one name.
     */
    public static final String CHAT_MESSAGE = "chat_message";
    public static final String GENERATE_POST = "generate_post";
    public static final String COUNTERS = "counters";
    public static final String STORIES = "stories";

    /**
     * Adds one step to the user's funnel only when the analytics preference allows it. Any
     * exception raised while building or sending the step is printed and reported to Crashlytics
     * instead of reaching the caller, so it can be called from any event handler without a guard.
     */
    public static void appendStep(Context context, String step) {
        try {
            if (!SharedPreferencesHelper.isAnalyticsAllow(context)) {
                Timber.d("Analytics not alowed");
                return;
            }

            String date = Utils.getCurrentDateUTCTimeddMMyy();
            // A Locale with an empty language and the stored home country code, so
            // getDisplayCountry returns the country's name in the device's default language rather
            // than the raw code.
            Locale loc = new Locale("", SharedPreferencesHelper.getHomeCountry(context));
            // The funnel key joins country name, stored session number and current user id with
            // underscores. For example, a country displayed as Spain, session 3 and user u1 give
            // "Spain_3_u1", so steps from one session on one date share a key.
            String currentSessionFunnel = loc.getDisplayCountry()+"_"+Integer.toString(SharedPreferencesHelper.getSessionMusicNumber(context));
            currentSessionFunnel += "_" + FirebaseUtil.getCurrentUserId();
            Timber.e(date + currentSessionFunnel);

            // The step value is prefixed with characters 4 to 9 of the current epoch milliseconds,
            // so 1234567890123 gives "567890____" before the step name; substring needs at least
            // ten digits, which current clock values have.
            FirebaseCommonCalls.appendStep(date, currentSessionFunnel, Long.toString(System.currentTimeMillis()).substring(4,10)+"____"+step);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Logs "select_content" with the content type and the item list as string parameters.
     */
    public static void selectContent(Context context, String contentType, String itemList) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_list", itemList);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Shares the "select_content" event name and is told apart only by its boolean go_to_music_lib
     * key.
     */
    public static void goToMusicLibrary(Context context, boolean goToMusicLib) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putBoolean("go_to_music_lib", goToMusicLib);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    public static void onMinimizeExpand(Context context, String minimizeExpand) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("floating_resize", minimizeExpand);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Sends both counts in one "counters" event.
     */
    public static void onResizeCounters(Context context, int minimizeCount, int expandCount) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putInt("minimize_count", minimizeCount);
        bundle.putInt("expand_count", expandCount);
        mFirebaseAnalytics.logEvent(COUNTERS, bundle);
    }

    /**
     * The three ad methods all log "google_ads", each with a different single parameter key.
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
     * Integer-divides the difference by 30 and then halves it, so a difference of 630 gives 21 and
     * then 10.5 as totalTime. The division truncates first, so a difference of 59 gives 1 and then
     * 0.5.
     */
    public static void recordTimeSpent(Context context, long startTime, long endTime) {
        Bundle bundle = null;
        FirebaseAnalytics mFirebaseAnalytics = null;
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            long seconds = ((endTime - startTime) / 30);
            float minutes = seconds * 0.5f;
            bundle = new Bundle();
            bundle.putFloat("totalTime", minutes);
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    /**
     * Reuses "select_content" with the playlist name as its only parameter.
     */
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
     * sourcePage must be non-null because toString is called on it before anything is logged.
     */
    public static void searchTerm(Context context, String searchTerm, SOURCE_PAGE sourcePage) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("source", sourcePage.toString());
        bundle.putString("search_term", searchTerm);
        mFirebaseAnalytics.logEvent("search", bundle);
    }

    public static void controllersClick(Context context, String source) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        mFirebaseAnalytics.logEvent("controllers_click", bundle);
    }

    /**
     * Caps item_id at 99 characters: a value of length 100 or more is cut to its first 99, and
     * shorter values pass unchanged. A null source makes length throw, which the empty catch
     * swallows, so null is stored as item_id.
     */
    public static void videoPlay(Context context, String source) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        try {
            if (source.length() >= 100)
                source = source.substring(0, 99);
        } catch (Exception ignored) {
        }
        bundle.putString("item_id", source);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * postCreationData and its capture mode must be non-null, since equals is called on the mode.
     * The image flag is true only when the mode equals the string form of IMAGE_MODE. The youtube
     * and sunnyAsk flags record whether those parts are present.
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
    }

    public static void messageSent(Context context, String type) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        mFirebaseAnalytics.logEvent(CHAT_MESSAGE, bundle);
    }


    /**
     * Stores a boolean under "content_type", the same key selectContent fills with a string, in
     * the same "select_content" event.
     */
    public static void skipSignUp(Context context, boolean skip) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putBoolean("content_type", skip);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Always sends content_type true under the event "stories", the same text as STORIES.
     */
    public static void storyView(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putBoolean("content_type", true);
        mFirebaseAnalytics.logEvent("stories", bundle);
    }

}
