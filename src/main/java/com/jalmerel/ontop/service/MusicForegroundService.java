/*
 * Runs as a foreground service that shows a floating list of feed stories over other apps and
 * tries to show an interstitial ad. On the first start command it builds the overlay, wires a
 * FeedHandler to the list adapter and starts the live feed fetch; later start commands only renew
 * the foreground notification. A tap on a story sends that story and the ones after it to
 * MainActivity, using the extras keys from Constants.
 */
package com.jalmerel.ontop.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.adapters.RecyclerViewStoriesServiceAdapter;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.configuration.Constants;
import com.jalmerel.android.flow.FeedHandler;
import com.jalmerel.android.views.FirebaseAnaliticsUtils;
import com.kossover.core.api.Models.ItemWrapper;

import java.util.ArrayList;

/**
 * The floating player: runs in the foreground and shows the stories in a floating list over other
 * apps. A tap on a story opens MainActivity, which plays it and the stories after it.
 */
public class MusicForegroundService extends Service implements RecyclerViewStoriesServiceAdapter.ItemStoryClickListener {

    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "floating_player";

    private final Handler handler = new Handler();
    private WindowManager windowManager;
    private View floatingView;
    private FeedHandler feedHandler;
    private InterstitialAd interstitialAd;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground runs on each start command before the overlay check, so the notification
        // is posted even when the overlay already exists.
        startForeground(NOTIFICATION_ID, buildNotification());
        // floatingView doubles as the built-once flag: later commands neither add a second overlay
        // nor queue another ad setup.
        if (floatingView == null) {
            showFloatingStories();
            // The ad work is queued on the handler, which runs it on the thread that created the
            // service.
            handler.post(new SetupAdMobRunnable(this, false));
        }
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    private android.app.Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.player_notification_title), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_home)
                .setContentTitle(getString(R.string.player_notification_title))
                .build();
    }

    private void showFloatingStories() {
        floatingView = LayoutInflater.from(this).inflate(R.layout.floating_stories_view, null);
        feedHandler = new FeedHandler(this);
        // The adapter gets the handler's own list object, so stories that FeedHandler adds show up
        // after its notifyDataSetChanged call.
        RecyclerViewStoriesServiceAdapter adapter = new RecyclerViewStoriesServiceAdapter(this, feedHandler.getFeedStories(), FirebaseUtil.getCurrentUserId());
        adapter.setClickListener(this);
        ((RecyclerView) floatingView.findViewById(R.id.stories_recycler_view)).setAdapter(adapter);
        feedHandler.setAdapter(adapter);
        feedHandler.fetchMore();

        // TYPE_APPLICATION_OVERLAY is required from Android O and TYPE_PHONE before it;
        // FLAG_NOT_FOCUSABLE lets key input and focus go to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);
    }

    /**
     * Opens MainActivity with the tapped story and the ones after it.
     */
    @Override
    public void onStoryItemClick(View view, int position) {
        ArrayList<ItemWrapper> stories = feedHandler.getFeedStories();
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because a service has no task of its own to start an
        // activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Constants.ServiceToActivityOperationKeys.service_call.name(), true);
        intent.putExtra(Constants.ServiceToActivityOperationKeys.operation.name(), Constants.ServiceToActivityOperation.LOAD_POST.getValue());
        // The sublist is copied into an ArrayList so the extra holds only the tapped story and the
        // ones after it; e.g. tapping position 2 of 5 sends stories 2 to 4.
        intent.putExtra(Constants.ServiceToActivityOperationKeys.posts.name(), new ArrayList<>(stories.subList(position, stories.size())));
        startActivity(intent);
    }

    /**
     * Loads an interstitial ad once, or again when forced, and shows it when it arrives.
     */
    void setupAdMob(boolean force) {
        // Without force, an existing ad object ends the call, so the ad loads at most once unless
        // forced.
        if (interstitialAd != null && !force) {
            return;
        }
        MobileAds.initialize(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it loads; both outcomes are logged, and the attempt
                // itself is logged right after loadAd.
                interstitialAd.show();
                FirebaseAnaliticsUtils.onShowAds(MusicForegroundService.this, true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                FirebaseAnaliticsUtils.onShowAds(MusicForegroundService.this, false);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
        FirebaseAnaliticsUtils.onTryToShowAds(this, true);
    }

    @Override
    public void onDestroy() {
        if (floatingView != null) {
            // Removal runs only when the overlay was built, since the window manager is fetched
            // only then.
            windowManager.removeView(floatingView);
        }
        super.onDestroy();
    }
}
