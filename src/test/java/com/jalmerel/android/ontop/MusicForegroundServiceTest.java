/*
 * Starts MusicForegroundService under Robolectric, with sample data signed in and overlay drawing
 * allowed, and finds the floating stories list it adds to the window manager. The first test
 * checks the foreground notification, the five-story list, the google_ads analytics events, and
 * that destroy removes the overlay. The second taps a story, takes the activity intent the tap
 * starts into a new MainActivity, and follows its player from post to post until the player is
 * removed.
 */
package com.jalmerel.android.ontop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalmerel.android.R;
import com.jalmerel.android.TestSupport;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.adapters.RecyclerViewStoriesServiceAdapter;
import com.jalmerel.android.configuration.Constants;
import com.jalmerel.ontop.service.MusicForegroundService;
import com.kossover.core.api.Models.ItemWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicForegroundServiceTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.signInWithSampleData();
        // Each test needs overlay drawing allowed, so the service can add its floating view to the
        // window manager.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Expects exactly one view in the window manager, then waits until the adapter holds five
     * stories before it returns the list.
     */
    private static RecyclerView floatingStories(MusicForegroundService service) throws Exception {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        assertEquals(1, views.size());
        final RecyclerView list = views.get(0).findViewById(R.id.stories_recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 5);
        return list;
    }

    @Test
    public void serviceRunsInForegroundWithFloatingStoriesAndTriesAnAd() throws Exception {
        // startCommand runs twice on one instance, with start ids 1 and 2, and get() returns that
        // same service.
        ServiceController<MusicForegroundService> controller = Robolectric.buildService(MusicForegroundService.class).create().startCommand(0, 1);
        MusicForegroundService service = controller.startCommand(0, 2).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        RecyclerView list = floatingStories(service);
        assertTrue(list.getAdapter() instanceof RecyclerViewStoriesServiceAdapter);
        // Row 0 shows Nice in its where_y text, taken from the sample data.
        assertEquals("Nice", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.where_y)).getText().toString());
        // Idles before reading the logged events, so the ad attempt has finished.
        TestSupport.idle(100);
        List<String> ads = new ArrayList<>();
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getLoggedEvents()) {
            if (event.name.equals("google_ads")) {
                ads.add(event.params.toString());
            }
        }
        // Exactly one attempt and one result, in this order; other event names are filtered out
        // above.
        assertEquals("[Bundle[{show_ads_try=true}], Bundle[{show_ads=false}]]", ads.toString());
        controller.destroy();
        // After destroy, no view is left in the window manager.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews().isEmpty());
    }

    @Test
    public void tappedStoryOpensMainActivityThatPlaysItAndTheFollowingOnes() throws Exception {
        MusicForegroundService service = Robolectric.buildService(MusicForegroundService.class).create().startCommand(0, 1).get();
        RecyclerView list = floatingStories(service);
        // Row 2 is tapped, so the intent carries that story and the ones after it.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(Constants.ServiceToActivityOperationKeys.service_call.name(), false));
        assertEquals(Constants.ServiceToActivityOperation.LOAD_POST.getValue(), intent.getIntExtra(Constants.ServiceToActivityOperationKeys.operation.name(), -1));
        List<String> keys = new ArrayList<>();
        for (Object post : (List<?>) intent.getSerializableExtra(Constants.ServiceToActivityOperationKeys.posts.name())) {
            keys.add(((ItemWrapper) post).getKey());
        }
        // The tapped story's key followed by the keys of the stories after it, as the list held
        // them.
        assertEquals("[-0100000000030000000, -0100000000020000000, -0100000000010000000]", keys.toString());

        // Built with the service's intent, MainActivity reads service_call and LOAD_POST and opens
        // the player at once, without a tap on the feed.
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        View player = activity.findViewById(R.id.main_layout).findViewWithTag("player");
        TextView author = player.findViewById(R.id.displayPostUserName);
        assertEquals("@Dana Levi", author.getText().toString());
        // Polls up to 200 rounds of 50 ms idle plus a 10 ms sleep until the first post gives way;
        // the assert below fails if it never does.
        for (int i = 0; i < 200 && author.getText().toString().equals("@Dana Levi"); i++) {
            TestSupport.idle(50);
            Thread.sleep(10);
        }
        assertEquals("@Maya Stone", author.getText().toString());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view_post_player));
        TestSupport.waitFor(() -> video.getCurrentVideoState() == ShadowVideoView.START);
        // A non-empty file at the video path shows that the video was fetched before playback
        // started.
        assertTrue(new File(video.getVideoPath()).length() > 0);
        // Robolectric's VideoView never plays (no MediaPlayer behind it): the test ends the video.
        video.getOnCompletionListener().onCompletion(null);
        // Completion moves straight to the last post in the list.
        assertEquals("@Omer Katz", author.getText().toString());
        TestSupport.imageShown(player);
        // Five seconds after the image is shown, the player is still there; two more seconds end
        // the last post and remove it.
        TestSupport.idle(5000);
        assertSame(player, activity.findViewById(R.id.main_layout).findViewWithTag("player"));
        TestSupport.idle(2000);
        assertNull(activity.findViewById(R.id.main_layout).findViewWithTag("player"));
    }
}
