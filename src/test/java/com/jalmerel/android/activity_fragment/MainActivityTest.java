/*
 * Tests MainActivity and MainActivitySocial under Robolectric with the sample user signed in.
 * Covered are tabs and the starting page, the stored developer key and playlists, the
 * overlay-permission dialog and the music service it leads to, back navigation over pushed
 * screens, and a location written after the camera's permission request. Overlay permission
 * decides the launch path: without it a dialog asks for it, with it the activity starts
 * MusicForegroundService and finishes. Dialogs and started services are read from Robolectric's
 * shadows as the latest dialog and the next started service.
 */
package com.jalmerel.android.activity_fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmerel.android.R;
import com.jalmerel.android.TestSupport;
import com.jalmerel.android.configuration.youtube.DeveloperKey;
import com.jalmerel.ontop.helpers.StorePlaylistsHelper;
import com.jalmerel.ontop.service.MusicForegroundService;
import com.kossover.core.api.Models.FragmentsMessaging;
import com.kossover.core.api.Models.YouTubeProps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signs in before each test, so every activity reads a freshly seeded database.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.signInWithSampleData();
    }

    @Test
    public void launchShowsThreeTabsOnTheFeedStoresKeyAndPlaylistsAndAsksForOverlay() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(100);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        String[] titles = {"chats", "feed", "profile"};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            assertEquals(titles[i], ((TextView) tab.findViewById(R.id.tab_title)).getText().toString());
            assertNotNull(((ImageView) tab.findViewById(R.id.custom_image_tab)).getDrawable());
        }
        // Index 1 of chats, feed, profile: the activity opens on the feed.
        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("sample-youtube-key", DeveloperKey.getInstance(activity).getDeveloperKey());
        // Both playlists start empty on a first launch.
        assertEquals(0, StorePlaylistsHelper.getPlaylistVideos(activity, StorePlaylistsHelper.PLAYLIST_MAIN).size());
        assertEquals(0, StorePlaylistsHelper.getPlaylistVideos(activity, StorePlaylistsHelper.PLAYLIST_CURRENT).size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_dialog), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Without overlay permission no service is started; the dialog asks for it instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Neither pager holds a camera page: asking to release or attach it does nothing.
        activity.releaseCameraOnBaseCameraFragment();
        activity.attachCameraOnBaseCameraFragment();
    }

    @Test
    public void launchKeepsExistingPlaylists() throws Exception {
        // Playlists stored before the activity is built must survive its launch unchanged.
        Context context = RuntimeEnvironment.getApplication();
        StorePlaylistsHelper.setPlayListNames(context, new ArrayList<>(Arrays.asList("main", "road")));
        YouTubeProps song = new YouTubeProps();
        song.setYoutube_cue("cue1");
        StorePlaylistsHelper.addToPlayList(context, new ArrayList<>(Arrays.asList(song)), StorePlaylistsHelper.PLAYLIST_CURRENT);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList("main", "road"), StorePlaylistsHelper.getPlaylistNames(context));
        assertEquals("cue1", StorePlaylistsHelper.getPlaylistVideos(context, StorePlaylistsHelper.PLAYLIST_CURRENT).get(0).getYoutube_cue());
    }

    @Test
    public void overlayDialogCancelClosesAndEnableOpensSettingsThenStartsServiceOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog: no service starts and the activity stays
        // open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(1000);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(activity.isFinishing());

        // The permission is still missing, so opening the player asks again.
        activity.findViewById(R.id.open_player_wrapper).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs the tasks already posted without moving the clock.
        TestSupport.idle(0);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // Settings is opened for this app's own package.
        assertEquals("package:com.jalmerel.android", settings.intent.getDataString());
        assertEquals(MainActivity.OVERLAY_PERMISSION_REQ_CODE, settings.requestCode);

        // Grant the permission, then pause and resume as on return from settings. The 600 ms idle
        // lets delayed work run before the service is checked.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        TestSupport.idle(600);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicForegroundService.class.getName(), service.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withOverlayPermissionStartsTheServiceAndCloses() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicForegroundService.class.getName(), service.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // With the permission already granted, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backPopsPushedScreensInOrderThenStaysOnTheBasePage() throws Exception {
        // Same flow for both activities, each on freshly seeded sample data.
        for (Class<? extends FragmentActivity> screen : Arrays.asList(MainActivity.class, MainActivitySocial.class)) {
            TestSupport.signInWithSampleData();
            FragmentActivity activity = Robolectric.buildActivity(screen).setup().get();
            final ListView feed = activity.findViewById(R.id.post_list);
            // The sample data has five posts.
            TestSupport.waitFor(() -> feed.getCount() == 5);
            TestSupport.idle(100);
            // The first row's avatar (user u2) pushes a profile, and the story button pushes a
            // second screen: two back-stack entries.
            feed.getChildAt(0).findViewById(R.id.user_image1).performClick();
            TestSupport.idle(0);
            activity.findViewById(R.id.start_story_button).performClick();
            TestSupport.idle(0);
            FragmentManager fragments = activity.getSupportFragmentManager();
            assertEquals(2, fragments.getBackStackEntryCount());
            ((FragmentsMessaging) activity).lockToCurrentFragment();

            activity.onBackPressed();
            TestSupport.idle(0);
            assertEquals(1, fragments.getBackStackEntryCount());
            Fragment top = fragments.getFragments().get(fragments.getFragments().size() - 1);
            assertEquals("u2", top.getArguments().getString("userId"));
            // The tab strip stays hidden while a pushed screen remains and reappears at zero
            // entries.
            assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());

            activity.onBackPressed();
            TestSupport.idle(0);
            assertEquals(0, fragments.getBackStackEntryCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_layout).getVisibility());
            // The pager accepting a touch down shows swiping works again on the base page.
            assertTrue(activity.findViewById(R.id.pager).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

            activity.onBackPressed();
            TestSupport.idle(0);
            // A back press on the base page neither pops nor finishes the activity.
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void socialOpensOnTheFeedOfFourTabs() throws Exception {
        MainActivitySocial activity = Robolectric.buildActivity(MainActivitySocial.class).setup().get();
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        // Index 2 of four pages, the feed.
        assertEquals(2, activity.mViewPager.getCurrentItem());
        Class<?>[] pages = {ChatFragment.class, MusicListFragment.class, FeedFragment.class, ProfileFragment.class};
        for (int i = 0; i < 4; i++) {
            assertSame(pages[i], activity.mAppSectionsPagerAdapter.getItem(i).getClass());
        }
        // The profile page next to the feed is already built and shows u1.
        assertEquals("u1", ((TextView) activity.findViewById(R.id.profile_user_id)).getText().toString());
        activity.releaseCameraOnBaseCameraFragment();
        activity.attachCameraOnBaseCameraFragment();
    }

    @Test
    public void grantedLocationFromTheCameraRequestIsWrittenForTheUser() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.start_story_button).performClick();
        TestSupport.idle(0);
        activity.findViewById(R.id.record_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The support library keeps the fragment's own request code in the low 16 bits and uses
        // the upper bits to route the result.
        assertEquals(BaseSunnyFragment.SUNNY_APP_PERMISSIONS_REQUEST, request.requestCode & 0xffff);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, the value of PERMISSION_GRANTED, so every permission is
        // reported granted.
        int[] granted = new int[request.requestedPermissions.length];
        // Passes the routed request code back unchanged, so the result reaches the requesting
        // fragment.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(43.65);
        location.setLongitude(-79.38);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        TestSupport.idle(100);
        Map<?, ?> written = (Map<?, ?>) TestSupport.valueAt("users/u1/location");
        assertEquals(43.65, ((Number) written.get("latitude")).doubleValue(), 1e-9);
        assertEquals(-79.38, ((Number) written.get("longitude")).doubleValue(), 1e-9);
    }
}
