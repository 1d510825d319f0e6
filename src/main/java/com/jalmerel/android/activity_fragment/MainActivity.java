/*
 * Hosts the app's main screen, a three-page swipeable pager of chat, feed and profile fragments
 * with custom tab views, and runs the startup work around it. That work includes an analytics
 * check, a delayed cleanup of old stored data, fetching a YouTube API key from Firebase, seeding
 * the default playlists, and an overlay-permission flow that ends in starting the music foreground
 * service. Fragments call back through the messaging interfaces to lock paging, hide the tabs,
 * recolor the status bar or pop themselves. When an intent flags a service call, the carried posts
 * are played one after another in an overlay player. The openSettingsPressed flag and
 * serviceIntent link a trip to the system overlay settings page with the check that runs on return
 * in onResume.
 */
package com.jalmerel.android.activity_fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.R;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.configuration.Constants;
import com.jalmerel.android.flow.IMusicMessaging;
import com.jalmerel.android.views.PostPlayerViewLoader;
import com.jalmerel.ontop.helpers.StorePlaylistsHelper;
import com.jalmerel.ontop.service.MusicForegroundService;
import com.kossover.core.api.Models.FragmentsMessaging;
import com.kossover.core.api.Models.ItemWrapper;
import com.kossover.core.api.Models.User;
import com.kossover.core.api.Models.YouTubeProps;
import com.kossover.core.api.callbacks.IChat;
import com.kossover.core.api.callbacks.IStoriesPlayerManager;
import com.kossover.core.api.callbacks.IUpdateLocation;
import com.kossover.core.flow.LocationHandler;
import com.kossover.core.utils.SharedPreferencesHelper;
import com.kossover.core.views.viewpagers.CustomViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Implements both fragment and music messaging callbacks, so child fragments can drive the pager,
 * tabs, status bar and service start from here.
 */
public class MainActivity extends FragmentActivity implements FragmentsMessaging , IMusicMessaging {

    AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    /**
     * Custom pager whose swiping can be switched off by setPagingEnabled; lockToCurrentFragment
     * and unlockToCurrentFragment toggle it.
     */
    CustomViewPager mViewPager;
    private String CUID;
    // fragments
    private MainCameraFragment mainCameraFragment;
    /**
     * Only written by setLastFragmentPopedIn; nothing else shown here reads it.
     */
    BaseSunnyFragment lastFragmentPopedIn = null;
    private ChatFragment chatFragment;
    private FeedFragment feedFragment;
    private ProfileFragment profileFragment;
    private MusicListFragment musicListFragment;
    /**
     * Set just before the overlay settings page is opened; onResume reads it to know the activity
     * is coming back from that page.
     */
    boolean openSettingsPressed = false;
    /**
     * Must be assigned before loadService runs; serviceStartUp and the onResume path both create
     * it first.
     */
    Intent serviceIntent;
    /**
     * Public, static and non-final, so any code can reassign it; onActivityResult matches against
     * its current value.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 101;
    Context context;
    AlertDialog alert;
    ViewGroup mainView;
    /**
     * Shared between sequential playback and back handling: loadPostSequentially creates it,
     * onStoriesCompletion clears it, sendOnBackPressed removes its view.
     */
    PostPlayerViewLoader postPlayerViewLoader;

    // check flags
    int SUNNY_APP_PERMISSIONS_REQUEST = 101;
    private static String TAG = "MainActivity";
    String permission_get_access_fine_location = Manifest.permission.ACCESS_FINE_LOCATION;

    TabLayout tabLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set context
        context  = this;

        setContentView(R.layout.activity_main);

        mainView = findViewById(R.id.main_layout);

        // Failures in the analytics check or in scheduling are printed and startup continues.
        try {
            FirebaseCommonCalls.isAnalyticsAllow(this.context);
            // One worker thread runs the cleanup two minutes after creation, off the main thread.
            ScheduledThreadPoolExecutor threadPoolExecutor = new ScheduledThreadPoolExecutor(1);
            threadPoolExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    // clean the old store data
                    SharedPreferencesHelper.clearSerializedOldData(getApplicationContext());
                }
            }, 2, TimeUnit.MINUTES);
            // The scheduled cleanup still runs; the thread ends after it.
            threadPoolExecutor.shutdown();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cached so the post player loaders can be given the current user id.
        CUID = FirebaseUtil.getCurrentUserId();

        // set up YouTube key
        setUpYTAPIKey(context);
        // Runs before the fragments are built, so the main and current playlists exist by the time
        // any page reads them.
        setupMainPlaylistIfNotExist();
        // set up service handler
        checkAndAskForOverlay();

                // init fragments
        chatFragment = new ChatFragment();

        // say to the chat fragment that he is the base one
        Bundle bundle = new Bundle();
        // baseParentId tells each fragment which container it lives in, and isBaseFragment marks
        // it as a pager root rather than a pushed screen.
        bundle.putInt("baseParentId", R.id.chat_fragment);
        bundle.putBoolean("isBaseFragment",true);
        chatFragment.setArguments(bundle);
        feedFragment = new FeedFragment();

        // say to the feed fragment that he is the base one
        bundle = new Bundle();
        bundle.putInt("baseParentId", R.id.feed_fragment);
        bundle.putBoolean("isBaseFragment",true);
        feedFragment.setArguments(bundle);
        profileFragment = new ProfileFragment();

        // say to the profile fragment that he is the base one
        bundle = new Bundle();
        // The profile page shows the signed-in user, so it gets the same id stored in CUID.
        bundle.putString("userId", FirebaseUtil.getCurrentUserId().toString());
        bundle.putInt("baseParentId", R.id.profile_fragment);
        bundle.putBoolean("isBaseFragment",true);
        profileFragment.setArguments(bundle);

        // Create the adapter that will return a fragment for each of the three primary sections
        // of the app.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        tabLayout = findViewById(R.id.tab_layout);
        // Set up the ViewPager, attaching the adapter.
        mViewPager = findViewById(R.id.pager);

        // With only three pages, a limit of 3 keeps every page alive, so switching tabs never
        // destroys a fragment's view.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 1, the feed, gets a black status bar; pages 0 and 2 get LightCoral, for
                // example swiping from feed to chats switches black to LightCoral.
                if (position == 1) {
                    setStatusBarColor(R.color.Black);
                }

                if (position != 1) {
                    setStatusBarColor(R.color.LightCoral);
                }
            }
        });

        // init to the middle screen
        mViewPager.setCurrentItem(1);
        // setupWithViewPager makes one tab per adapter page, titled by getPageTitle; the loop then
        // replaces each tab with an icon-and-label view.
        tabLayout.setupWithViewPager(mViewPager);
        // add icons
        for (int i =0 ; i < tabLayout.getTabCount() ; i++) {
            tabLayout.getTabAt(i).setCustomView(mAppSectionsPagerAdapter.getTabView(i));
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume, which runs after this, read the newest extras
        // in fetchExtraIfNeeded.
        setIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the overlay settings page: after a 500 ms delay the flag is cleared and
        // the permission is checked without asking again, so a refusal shows no second dialog.
        if (openSettingsPressed) {
            serviceIntent = new Intent(MainActivity.this,MusicForegroundService.class);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    openSettingsPressed = false;
                    checkPermissionOverlay(false);
                }
            };

            Handler handler = new Handler();
            handler.postDelayed(r,500);
        }
        // Runs on every resume, which is why fetchExtraIfNeeded has to clear its trigger flag.
        fetchExtraIfNeeded();
    }

    private void fetchExtraIfNeeded() {
        Intent intent = getIntent();
        if (isServiceStart(intent)) {
            // Clearing the flag on the stored intent before playing means later resumes of the
            // same intent do not replay the posts.
            intent.putExtra(Constants.ServiceToActivityOperationKeys.service_call.name(), false);
            loadPostSequentially(intent);
        }
    }

    /**
     * Defaults to false, so an intent with no service_call extra, such as a normal launch, counts
     * as not started by the service.
     */
    private boolean isServiceStart(Intent intent) {
        return intent.getBooleanExtra(Constants.ServiceToActivityOperationKeys.service_call.name(),false);
    }

    /**
     * Single-post variant: reads one ItemWrapper under the post key and plays it in a new loader;
     * the sequential variant is the one fetchExtraIfNeeded calls.
     */
    private void loadPost(Intent intent) {
        int operation = intent.getIntExtra(Constants.ServiceToActivityOperationKeys.operation.name(),-1);
        if (operation == Constants.ServiceToActivityOperation.LOAD_POST.getValue()) {
            ItemWrapper itemWrapper = (ItemWrapper) intent.getSerializableExtra(Constants.ServiceToActivityOperationKeys.post.name());
            PostPlayerViewLoader postPlayerViewLoader = new PostPlayerViewLoader(context, getLayoutInflater(), this,mainView, CUID,true);
            postPlayerViewLoader.addViewToParent();
            postPlayerViewLoader.playPost(itemWrapper);
        }
    }

    private void loadPostSequentially(Intent intent) {
        int operation = intent.getIntExtra(Constants.ServiceToActivityOperationKeys.operation.name(),-1);
        if (operation == Constants.ServiceToActivityOperation.LOAD_POST.getValue()) {
            // The posts extra has to hold a serializable List of ItemWrapper; an empty list
            // returns right after the loader is built, leaving it unused.
            List<ItemWrapper> itemWrappers = (List<ItemWrapper>) intent.getSerializableExtra(Constants.ServiceToActivityOperationKeys.posts.name());
            postPlayerViewLoader = new PostPlayerViewLoader(context, getLayoutInflater(), this,mainView, CUID,true);
            if (itemWrappers.size() == 0) return;
            final Stack<ItemWrapper> stack = new Stack<>();
            stack.addAll(itemWrappers);
            // addAll pushes in list order, so the last item would be on top; reversing puts the
            // first item on top, for example [A,B,C] is popped as A, then B, then C.
            Collections.reverse(stack);
            Timber.e(Integer.toString(stack.size()));
            // The first item is taken out now and captured by onStoriesStarted, so the stack holds
            // only the items still to play.
            final ItemWrapper itemWrapper = stack.pop();
            IStoriesPlayerManager iStoriesPlayerManager = new IStoriesPlayerManager(){
                @Override
                public void onStoriesStarted() {
                    postPlayerViewLoader.addViewToParent();
                    postPlayerViewLoader.playPostSequentially(itemWrapper);
                }

                @Override
                public void onStoryDone() {
                    if (stack.size() == 0) {
                        onStoriesCompletion();
                    } else {
                        postPlayerViewLoader.playPostSequentially(stack.pop());
                    }
                }

                @Override
                public void onStoriesCompletion() {
                    postPlayerViewLoader.removePlayerView();
                    // Clearing the field marks that no sequential playback is active.
                    postPlayerViewLoader = null;
                }
            };
            postPlayerViewLoader.setIStoriesPlayerManager(iStoriesPlayerManager);
            // Playback is kicked off by calling the manager directly, which attaches the player
            // view and plays the first item.
            iStoriesPlayerManager.onStoriesStarted();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Timber.d("activity onStop , go offline");
        // The Firebase Database connection follows visibility: dropped here in onStop, restored in
        // onStart.
        FirebaseDatabase.getInstance().goOffline();
    }

    @Override
    public void onStart() {
        super.onStart();

        Timber.d("activity onStart , go online");
        FirebaseDatabase.getInstance().goOnline();
    }

    /**
     * set the staus bar color
     * @param color
     */
    @Override
    public void setStatusBarColor(int color) {
        // Status bar color can only be set from Lollipop on; earlier versions ignore the call. The
        // argument is a color resource id, such as R.color.Black, which is resolved here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(this.getResources().getColor(color));
        }
    }

    @Override
    public void lockToCurrentFragment() {
        // Fragments call this when they need the whole screen: swiping between pages stops and the
        // tab bar is hidden until unlockToCurrentFragment.
        mViewPager.setPagingEnabled(false);
        hideActionBar();
    }

    @Override
    public void unlockToCurrentFragment() {
        mViewPager.setPagingEnabled(true);
        showActionBar();
    }

    @Override
    public void showActionBar() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideActionBar() {
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public void releaseCameraOnBaseCameraFragment() {
        if (mainCameraFragment != null) {
            mainCameraFragment.releaseCameraResources();
        }
    }

    @Override
    public void attachCameraOnBaseCameraFragment() {
        if (mainCameraFragment != null) {
            mainCameraFragment.attachCameraResources();
        }
    }

    @Override
    public void setStatusBarTranslucent(boolean makeTranslucent) {
        Log.d(TAG,"setStatusBarTranslucent :" + Boolean.toString(makeTranslucent));
        // Turning translucency on sets FLAG_TRANSLUCENT_STATUS; turning it off clears both the
        // status and the navigation translucent flags.
        if (makeTranslucent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void setFullscreen(boolean shouldGoFullscreen) {

    }

    @Override
    public void backToChatFragment(int numOfPops) {

    }

    @Override
    public void startMessagePost(String userId, IChat iChat, int operation) {

    }

    @Override
    public void onBackPressed() {
        // A false result means the top fragment handled the back press itself, so nothing else
        // happens.
        if (!sendOnBackPressed()) {
            return;
        }

        // With an empty back stack the activity is not popped or closed; paging and tabs are
        // restored instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            unlockToCurrentFragment();
        } else {
            super.onBackPressed();
        }

        // Rechecked after popping, so that removing the last pushed fragment, for example one
        // entry down to zero, unlocks paging and shows the tabs again.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            unlockToCurrentFragment();
        }

        Timber.d(("num of backstack fragments : " + Integer.toString(getSupportFragmentManager().getBackStackEntryCount())));
    }

    @Override
    public void goToFeedFragment() {

    }

    @Override
    public void goToProfileFragment() {

    }

    @Override
    public void openSettingsWriteAction() {

    }

    /**
     * Decides whether back should go on to pop a fragment: true lets onBackPressed continue, false
     * means the top fragment consumed it.
     */
    public boolean sendOnBackPressed() {
        Timber.d("sendOnBackPressed");

        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.addAll(getSupportFragmentManager().getFragments());

        // Strips null entries from the copied list so the size and index checks below count only
        // real fragments.
        fragmentList.removeAll(Collections.singleton(null));

        // The feed is told about the back press and any overlay player view is removed on every
        // press; any exception here is logged to Crashlytics and the press goes on.
        try {

            // before we open the feed fragment
            feedFragment.onBackPressed();
            postPlayerViewLoader.removePlayerView();


        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        int fragmentListSize = fragmentList.size();
        Fragment fragment = null;
        boolean shouldPopFragment = true;
        // Three or fewer fragments means only the pager's base pages are present, so there is
        // nothing pushed to ask and back may continue.
        if (fragmentListSize <= 3) {
            return true;
        }

        // The last entry in the list is taken as the topmost fragment, for example index 4 when
        // five are present.
        fragment = fragmentList.get(fragmentListSize - 1);


        // skip the YouTube player fragment and ask the fragment below it
        if (fragment instanceof YouTubePlayerSupportFragment) {
            // With five fragments and a YouTube player on top, the fragment at index 3 is asked
            // instead.
            fragment = fragmentList.get(fragmentListSize - 2);
        }


        // Fragments that are not BaseSunnyFragment leave the default true, so back goes on.
        if (fragment instanceof BaseSunnyFragment) {
            shouldPopFragment = ((BaseSunnyFragment)fragment).onBackPressed();
        }

        return shouldPopFragment;
    }

    @Override
    public void lockToDisplayPosts() {
        // Jumps to page 1, the feed, without a scroll animation.
        mViewPager.setCurrentItem(1,false);
    }

    @Override
    public void goToCameraFragment() {
        // Animated move to page 1, the feed page in this adapter.
        mViewPager.setCurrentItem(1,true);
    }

    @Override
    public int getCurrentFragemntIndex() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void popCurrentFragment() {
        // Calls the framework back handling directly, skipping this class's onBackPressed and its
        // fragment check and unlock steps.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG,"onRequestPermissionsResult with permission length :" + permissions.length + " and requestCode " + requestCode);
        // Only the low 16 bits are compared, so a request made through a support fragment, whose
        // code carries extra high bits, still matches 101.
        if ((requestCode & 0xffff) == SUNNY_APP_PERMISSIONS_REQUEST) {

            for(int i = 0; i < permissions.length; i++){
                if (permissions[i].equals(permission_get_access_fine_location)) {
                    // A refusal of fine location returns at once, skipping any permissions that
                    // come after it in the array.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // user declined permission, so do nothing.
                        return;
                    }


                    // load user location service
                    LocationHandler locationHandler = new LocationHandler(this);
                    // Once granted, each location update is written to the current user's record
                    // in Firebase.
                    locationHandler.loadLocationListener(new IUpdateLocation() {
                        @Override
                        public void onUpdateLocation(User.Location l) {
                            FirebaseCommonCalls.setUserLocation(FirebaseUtil.getCurrentUserId(),l);
                        }
                    });

                    // initialize the locale with this info
                    Locale.setDefault(Locale.CANADA);
                }
            }
        }
    }

    // starts the service
    public void serviceStartUp() {
        // open the service intent
        serviceIntent = new Intent(MainActivity.this,MusicForegroundService.class);

        // start the service
        this.checkPermissionOverlay(true);
    }

    @Override
    public void serviceStartUp(ArrayList<YouTubeProps> youTubeProps) {

    }

    @Override
    public void checkAndAskForOverlay() {
        // Below Android M the check always passes, so older devices go straight to starting the
        // service.
        if(!ischeckedPermissionOverlay()) {
            //ask for permission
            openOverlayRequestDialog();
        } else {
            // user already granted permission , get in touch with the service
            serviceStartUp();
        }
    }

    /**
     * Below M the service is always loaded; on M and later it loads only once overlays are
     * allowed, and a missing permission shows the dialog only when request is true.
     */
    public void checkPermissionOverlay(boolean request)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.this) && request) {
                openOverlayRequestDialog();
            } else if (Settings.canDrawOverlays(MainActivity.this)){
                loadService();
            }

        } else {
            loadService();
        }
    }

    private void loadService() {
        Timber.d("Start service");
        // From Android O a background start must be a foreground-service start; earlier versions
        // use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }

        // stay open only when started by the service
        if (!isServiceStart(getIntent()))
            this.finishAffinity();

    }

    private void openSettingsOverLayPermissionPage() {
        openSettingsPressed = true;
        // Opens the system overlay settings page for this package only; the flag set just before
        // lets onResume re-check on return.
        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
        startActivityForResult(myIntent, OVERLAY_PERMISSION_REQ_CODE);
    }

    public boolean ischeckedPermissionOverlay(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.this)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public void openOverlayRequestDialog() {
        AlertDialog.Builder builder;
        // Not cancelable by back or outside touch, so the user has to pick enable or cancel.
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Player permission");

        builder.setMessage(context.getString(R.string.permission_dialog))
                .setPositiveButton(R.string.permission_dialog_enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettingsOverLayPermissionPage();
                    }
                })
                .setNegativeButton(R.string.permission_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Let the dialog to be canceled
                        dialog.cancel();
                    }
                });

        alert = builder.create();
        // Button colors are applied on show because getButton only returns the buttons once the
        // dialog is displayed.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    int buttonColor = MainActivity.this.getResources().getColor(R.color.fling);
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE)
                            .setTextColor(buttonColor);
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                            .setTextColor(buttonColor);
                } catch (Resources.NotFoundException e) {
                    Crashlytics.logException(e);
                }
            }
        });

        // A failure to show the dialog is printed, and no service is started from this path.
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

}

    public void setLastFragmentPopedIn(BaseSunnyFragment fragment) {
        lastFragmentPopedIn = fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK starts the service from here; other outcomes are left to the delayed
        // check that onResume schedules.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                Timber.d("onActivityResult "+ Integer.toString(resultCode));
                serviceStartUp();
            }
        }
    }

    /**
     * this function is in charge to make sure we have the main playlist is set up
     */
    private void setupMainPlaylistIfNotExist() {
        ArrayList<String> playlists = StorePlaylistsHelper.getPlaylistNames(this);
        // When no playlist names are stored, the main playlist's name is saved and an empty main
        // playlist is created with it.
        if (playlists == null || playlists.size() == 0) {
            ArrayList<String> playListsNames = new ArrayList<>();
            playListsNames.add(StorePlaylistsHelper.PLAYLIST_MAIN);
            StorePlaylistsHelper.setPlayListNames(this, playListsNames);
            StorePlaylistsHelper.addToPlayList(this, new ArrayList<>(), StorePlaylistsHelper.PLAYLIST_MAIN);
        }

        // in case the current playlist doesn't exists, create one
        ArrayList<YouTubeProps> youTubeProps = StorePlaylistsHelper.getPlaylistVideos(context, StorePlaylistsHelper.PLAYLIST_CURRENT);
        // Only a null current playlist is created; an existing empty one is kept as it is.
        if (youTubeProps == null) {
            youTubeProps = new ArrayList<>();
            StorePlaylistsHelper.addToPlayList(context,youTubeProps,StorePlaylistsHelper.PLAYLIST_CURRENT);
        }
    }

    /**
     * this function is in charge in get the YT api key and store it
     * @param context
     */
    public static void setUpYTAPIKey(final Context context) {
        try {
            // set up YT global listener
            DatabaseReference databaseReference = FirebaseUtil.getYouTubeApiKeyRef();
            // Reads the key once, asynchronously; the callback stores it in shared preferences
            // when the value arrives, after this method has returned.
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String youTubeAPIKey = (String)dataSnapshot.getValue();
                    // The first character of the stored value is dropped before saving, for
                    // example a five-character value is stored as its last four characters.
                    youTubeAPIKey = youTubeAPIKey.substring(1);

                    // global listener configuration
                    SharedPreferencesHelper.setYouTubeAPIKey(context, youTubeAPIKey);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Serves the three pre-built base fragments to the pager; every one of the Fragment pages is
     * created in onCreate before the adapter is set.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed at 3, so the pager only ever requests positions 0 to 2.
         */
        private int numOfFragments = 3;

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    // Base chat fragment
                    fragment = chatFragment;
                    break;
                case 1:
                    // feed fragment
                    fragment = feedFragment;
                    break;
                case 2:
                    fragment = profileFragment;
                    break;
                default:
                    fragment = musicListFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called, so pages are rebuilt instead of reused.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return numOfFragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Default titles such as Section 1 give the tabs their initial text; onCreate then
            // replaces each tab with the view from getTabView.
            return "Section " + (position + 1);
        }

        public View getTabView(int position) {
            // Inflated with no parent because the tab installs the view itself through
            // setCustomView.
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_tab, null);
            ImageView imageView = view.findViewById(R.id.custom_image_tab);
            TextView textView = view.findViewById(R.id.tab_title);
            // Each position pairs an icon with a label, for example 1 gives the feed icon and the
            // text feed; case 3 sets only an icon.
            switch (position) {
                case 0:
                    imageView.setImageResource(R.drawable.ic_chat_black_36);
                    textView.setText("chats");
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.ic_feed_black_36);
                    textView.setText("feed");
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.ic_person_black_36dp);
                    textView.setText("profile");
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.ic_home);
                    break;
            }
            return view;
        }
    }
}
