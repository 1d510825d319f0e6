/*
 * Hosts a four-page swipeable screen (chat, music list, feed, profile) whose pages are fragments
 * built once in onCreate and served by a FragmentPagerAdapter, with a tab strip of icons.
 * Fragments call back through the messaging interfaces to lock paging, hide the tabs, switch pages
 * or change the status bar. Back presses go first to the topmost non-base fragment, then pop the
 * back stack, and paging is unlocked once the stack is empty. The Firebase database connection is
 * opened in onStart and closed in onStop, and a granted location permission starts location
 * updates that are written to Firebase.
 */
package com.jalmerel.android.activity_fragment;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.firebase.database.FirebaseDatabase;
import com.jalmerel.android.R;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.IMusicMessaging;
import com.kossover.core.api.Models.FragmentsMessaging;
import com.kossover.core.api.Models.User;
import com.kossover.core.api.Models.YouTubeProps;
import com.kossover.core.api.callbacks.IChat;
import com.kossover.core.api.callbacks.IUpdateLocation;
import com.kossover.core.flow.LocationHandler;
import com.kossover.core.utils.SharedPreferencesHelper;
import com.kossover.core.views.viewpagers.CustomViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class MainActivitySocial extends FragmentActivity implements   FragmentsMessaging, IMusicMessaging {
    AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    private static String TAG = "MainActivity";
    private ChatFragment chatFragment;
    private MusicListFragment musicListFragment;
    private MainCameraFragment mainCameraFragment;
    private FeedFragment feedFragment;
    private ProfileFragment profileFragment;


    /**
     * Set once in onCreate from the signed-in user's id.
     */
    private String CUID;
    BaseSunnyFragment lastFragmentPopedIn = null;
    CustomViewPager mViewPager;
    /**
     * Compared only against the low 16 bits of the result code in onRequestPermissionsResult.
     */
    int SUNNY_APP_PERMISSIONS_REQUEST = 101;
    String permission_get_access_fine_location = android.Manifest.permission.ACCESS_FINE_LOCATION;
    TabLayout tabLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            // A one-thread executor clears old serialized preference data two minutes after
            // creation, off the main thread; a failure while scheduling is only printed and does
            // not stop onCreate.
            ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    SharedPreferencesHelper.clearSerializedOldData(getApplicationContext());
                }
            }, 2, TimeUnit.MINUTES);
            // The scheduled cleanup still runs; the thread ends after it.
            executor.shutdown();
        }catch (Exception e) {
            e.printStackTrace();
        }

        CUID = FirebaseUtil.getCurrentUserId();
        // Each base page gets baseParentId, its container view id, and isBaseFragment=true; the
        // profile page also gets the current user's id so it opens on that user.
        chatFragment = new ChatFragment();
        Bundle chatArgs = new Bundle();
        chatArgs.putInt("baseParentId",R.id.chat_fragment);
        chatArgs.putBoolean("isBaseFragment",true);
        chatFragment.setArguments(chatArgs);

        musicListFragment = new MusicListFragment();
        Bundle musicListArgs = new Bundle();
        musicListArgs.putInt("baseParentId",R.id.music_fragment);
        musicListArgs.putBoolean("isBaseFragment",true);
        musicListFragment.setArguments(musicListArgs);

        feedFragment = new FeedFragment();
        Bundle feedArgs = new Bundle();
        feedArgs.putInt("baseParentId",R.id.feed_fragment);
        feedArgs.putBoolean("isBaseFragment",true);
        feedFragment.setArguments(feedArgs);

        profileFragment = new ProfileFragment();
        Bundle profileArgs = new Bundle();
        profileArgs.putString("userId",FirebaseUtil.getCurrentUserId().toString());
        profileArgs.putInt("baseParentId",R.id.profile_fragment);
        profileArgs.putBoolean("isBaseFragment",true);
        profileFragment.setArguments(profileArgs);

       mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        tabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.pager);
        // With four pages and a limit of 4, every page stays alive while another is shown, so the
        // adapter's fragments are not torn down on swiping.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 1 (the music list) gets a black status bar; every other page gets
                // LightCoral.
                if(position==1)
                {
                    setStatusBarColor(R.color.Black);
                }

                if(position!=1)
                {
                    setStatusBarColor(R.color.LightCoral);

                }
            }
        });
        // The activity opens on page 2, the feed.
        mViewPager.setCurrentItem(2);
        // setupWithViewPager builds one tab per adapter page, so the custom icon views can only be
        // set after it, one per tab index.
        tabLayout.setupWithViewPager(mViewPager);
        for (int i=0;i< tabLayout.getTabCount();i++) {
            tabLayout.getTabAt(i).setCustomView(mAppSectionsPagerAdapter.getTabView(i));

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("activity onStop , go offline");
        // Paired with goOnline in onStart: the database connection is held only while the activity
        // is visible.
        FirebaseDatabase.getInstance().goOffline();


    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("activity onStart , go online");
        FirebaseDatabase.getInstance().goOnline();
    }

    @Override
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(color));
        }
    }

    /**
     * Used while a fragment needs the whole screen: swiping between pages is turned off and the
     * tab strip is removed from layout.
     */
    public void lockToCurrentFragment() {
        mViewPager.setPagingEnabled(false);
        hideActionBar();
    }
    public void unlockToCurrentFragment() {
        mViewPager.setPagingEnabled(true);
        showActionBar();
    }


    public void showActionBar() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    public void hideActionBar() {
        tabLayout.setVisibility(View.GONE);
    }




    @Override
    public void lockToDisplayPosts() {
        // Jumps to page 1, the music list, with no animation.
        mViewPager.setCurrentItem(1,false);

    }


    @Override
    public void goToFeedFragment() {
    }

    @Override
    public void goToCameraFragment() {
        // Selects page 1, the music list page, with a smooth scroll.
        mViewPager.setCurrentItem(1,true);
    }

    @Override
    public void goToProfileFragment()
    {


    }
    /**
     * Both calls do nothing while mainCameraFragment is null.
     */
    public void releaseCameraOnBaseCameraFragment() {
        if (mainCameraFragment != null) {
            mainCameraFragment.releaseCameraResources();
        }
    }
    public void attachCameraOnBaseCameraFragment() {
        if (mainCameraFragment != null) {
            mainCameraFragment.attachCameraResources();
        }
    }


    @Override
    public void setStatusBarTranslucent(boolean makeTranslucent) {
        Log.d(TAG,"setStatusBarTranslucent :"+Boolean.toString(makeTranslucent));
        if (makeTranslucent)
        {
            // On API 21+ the translucent-status flag is set through setFlags and then again
            // through addFlags; clearing removes both the status and navigation translucency
            // flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
            else
        {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }



    @Override
    public void popCurrentFragment() {

        // Calls the framework back handling directly, skipping this activity's fragment check and
        // its paging unlock.
        super.onBackPressed();


    }

    @Override
    public void onBackPressed() {

        // A false result means the top fragment consumed the press, so nothing else happens.
        if(!sendOnBackPressed())
            return;
        // With an empty back stack the press only unlocks paging, so Back never finishes this
        // activity from a base page.
        if(getSupportFragmentManager().getBackStackEntryCount()
                ==0)
             unlockToCurrentFragment();
        else
            super.onBackPressed();
        // Checked again after the pop: for example a count of 1 drops to 0, so paging and tabs
        // come back as soon as the last pushed fragment leaves.
        if(getSupportFragmentManager().getBackStackEntryCount()
                ==0)
            unlockToCurrentFragment();


        Timber.d("num of backstack fragments : "+Integer.toString(getSupportFragmentManager().getBackStackEntryCount()));
    }




    /**
     * Returns true when default back handling should go on. Null slots are dropped from the
     * manager's list, and four or fewer fragments are taken as only the base pages. Otherwise the
     * last fragment is treated as the top one, unless it is a YouTube player, when the one before
     * it is used; for example, with 6 fragments and a player last, index 4 is asked.
     */
    public boolean sendOnBackPressed()
    {
        Timber.d("sendOnBackPressed");
        ArrayList<Fragment> mFragments     = new ArrayList<Fragment>();
        mFragments.addAll(getSupportFragmentManager().getFragments());
        mFragments.removeAll(Collections.singleton(null));
        int numOfFragments = mFragments.size();

        // the app is inside the base home fragment
        if(numOfFragments<=4)
            return true;

        // get current fragment
        Fragment currentFragment = mFragments.get(numOfFragments-1);
        if(currentFragment instanceof YouTubePlayerSupportFragment)
            currentFragment = mFragments.get(numOfFragments-2);

        if(currentFragment instanceof BaseSunnyFragment)
        {
            return ((BaseSunnyFragment) currentFragment).onBackPressed();

        }
        return true;
    }



    @Override
    public int getCurrentFragemntIndex() {
        return mViewPager.getCurrentItem();
    }


    /**
     * Serves the four fragments built in onCreate instead of making new ones; FragmentPagerAdapter
     * asks getItem only when the manager holds no fragment for that page yet.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        private int numOfFragments = 4;

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }



        @Override
        public Fragment getItem(int i) {

            switch (i) {
                case 0:{// chat fragment
                    return chatFragment;
                    }
                case 1:
                {
                    return musicListFragment;

                }
                    case 2:
                    {
                        return feedFragment;

                    }
                    case 3:
                    {
                        return profileFragment;

                    }
                // Any index outside 0–3 falls back to the music list page.
                default:
                    return musicListFragment;
            }

        }

        @Override
        public int getCount() {
            return numOfFragments;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 1-based, so position 0 gives "Section 1".
            return "Section " + (position + 1);
        }

        public View getTabView(int position) {
            // custom tab layout with an ImageView for the tab icon
            View v = LayoutInflater.from(MainActivitySocial.this).inflate(R.layout.custom_tab, null);
            ImageView img = v.findViewById(R.id.custom_image_tab);
            // Page 0 gets the chat bubble icon and pages 1 to 3 all get the home icon; any other
            // position keeps the layout's own image.
            switch (position) {
                case 1:
                    img.setImageResource(R.drawable.ic_home);
                    break;
                case 2:
                    img.setImageResource(R.drawable.ic_home);
                    break;

                case 3:
                    img.setImageResource(R.drawable.ic_home);
                    break;

                case 0:
                    img.setImageResource(R.drawable.ic_chat_bubble);
                    break;
            }
            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as removed on each
            // notifyDataSetChanged, so all pages are set up again.
            return POSITION_NONE;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);

        Log.d(TAG,"onRequestPermissionsResult with permission length :"+permissions.length+ " and requestCode "+requestCode);
        // Only SUNNY_APP_PERMISSIONS_REQUEST is handled, also when a fragment asked (the support
        // library sets high bits on its code); the location permission is found by name, since
        // results come in the order they were asked for.
        if((requestCode & 0xffff) == SUNNY_APP_PERMISSIONS_REQUEST) {

            for(int i = 0;i<permissions.length;i++)
            {
                if(permissions[i].equals(permission_get_access_fine_location))
                {
                    // identify the values of user chosen options
                    if(grantResult[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        // On grant, each location update from the handler is written to Firebase
                        // under the current user's id.
                        LocationHandler locationHandler = new LocationHandler(this);
                        locationHandler.loadLocationListener(new IUpdateLocation() {
                            @Override
                            public void onUpdateLocation(User.Location location) {
                                FirebaseCommonCalls.setUserLocation(FirebaseUtil.getCurrentUserId(),location);

                            }
                        });
                        // Also switches the process default locale to Canada once location is
                        // granted.
                        Locale.setDefault(Locale.CANADA);

                    }
                    else
                    {


                        // A denied location permission ends the loop, so later entries in the
                        // result are not examined.
                        return;
                    }
                }

            }
        }
    }



    /**
     * These messaging callbacks have empty bodies here, so calls to them have no effect in this
     * activity.
     */
    public void onMessagePostUploadCompleted(String chatId, String taskResultStr) {
    }


    public void serviceStartUp(ArrayList<YouTubeProps> youTubeProps) {

    }
    public void startMessagePost(final String uri, final IChat mDialog, final int messagePostIndex) {



    }


    @Override
    public void openSettingsWriteAction() {

    }

    @Override
    public void checkAndAskForOverlay() {

    }

    /**
     * Stores the fragment reference as given, replacing any earlier one.
     */
    public void setLastFragmentPopedIn(BaseSunnyFragment fragment) {
        this.lastFragmentPopedIn = fragment;
    }

    @Override
    public void backToChatFragment(int fragmentIdToGo) {

    }

    @Override
    public void setFullscreen(boolean isFullScreen) {

    }
}
