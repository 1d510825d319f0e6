package com.jalmerel.android.activity_fragment;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jalmerel.android.R;
import com.jalmerel.android.TestSupport;
import com.kossover.core.api.Models.ItemWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The feed page of MainActivity (FeedFragment) with the sample data; the device's country is France.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rFR")
public class FeedFragmentTest {

    /**
     * Key of the oldest sample post. Its post and meta values are copied for every generated post.
     */
    private static final String OLDEST_SAMPLE = "-0100000000010000000";
    /**
     * Appending 1 to 8 gives keys below every sample key, because the sample key has a 1 where
     * these keys still have 0. The copies therefore sort after all sample posts, OLDER+8 first.
     */
    private static final String OLDER = "-010000000000000000";

    @Test
    public void feedListsPostsNewestFirstRefreshesFetchesOlderFollowsAndOpensProfiles() throws Exception {
        TestSupport.signInWithSampleData();
        // 13 posts: more than one page (10) of FeedHandler.
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Read back from the database, so each copy equals a stored post.
        Object post = TestSupport.valueAt("posts/" + OLDEST_SAMPLE);
        Object meta = TestSupport.valueAt("posts_meta/" + OLDEST_SAMPLE);
        // With the five sample posts, the first page of 10 is the five samples and OLDER+8 down to
        // OLDER+4.
        for (int i = 1; i <= 8; i++) {
            root.child("posts/" + OLDER + i).setValue(post);
            root.child("posts_meta/" + OLDER + i).setValue(meta);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.post_list);
        // Also waiting for more than 3 child views ensures rows are laid out before getChildAt is
        // used.
        TestSupport.waitFor(() -> list.getCount() == 10 && list.getChildCount() > 3);
        assertNewestFirst(list, "-0100000000050000000", OLDER + 4);

        // A row: avatar, place (the viewer's home country for the manipulated-location post), author and time.
        View row = list.getChildAt(1);
        // The avatar loads asynchronously, so the test waits for its drawable before checking the
        // row.
        TestSupport.waitFor(() -> ((ImageView) row.findViewById(R.id.user_image1)).getDrawable() != null);
        assertEquals("Nice", text(list.getChildAt(0), R.id.where_y));
        assertEquals("France", text(row, R.id.where_y));
        // Uses the same relative-time formatter against the current clock, so the assertion holds
        // whatever the clock reads.
        assertEquals("@Maya Stone · " + DateUtils.getRelativeTimeSpanString(1765930000000L), text(row, R.id.user_plus_when_y));

        // Pull to refresh (the listener the layout calls) fetches again: a post whose meta came after it shows.
        root.child("posts/-0100000000060000000").setValue(post);
        // The post is written first and its meta a second later. Without a refresh the count stays
        // 10.
        TestSupport.idle(1000);
        root.child("posts_meta/-0100000000060000000").setValue(meta);
        TestSupport.idle(100);
        assertEquals(10, list.getCount());
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in a private field. Calling it directly starts the
        // refresh without simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.idle(100);
        // The spinner is on 100 ms after the refresh and off a second later.
        assertTrue(swipe.isRefreshing());
        TestSupport.idle(1000);
        assertFalse(swipe.isRefreshing());
        // 11 rows, the new key first and OLDER+4 still last: the refresh added the post without
        // dropping a loaded one.
        assertEquals(11, list.getCount());
        assertNewestFirst(list, "-0100000000060000000", OLDER + 4);

        // Scrolled to the end: older posts follow.
        long t = SystemClock.uptimeMillis();
        // A down, ten moves of 300 px each and an up at -2700 make a 3000 px upward drag that
        // reaches the end of the list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, 300 - i * 300, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, -2700, 0));
        // 14 = the 11 loaded rows plus OLDER+3 to OLDER+1.
        TestSupport.waitFor(() -> list.getCount() == 14);
        assertNewestFirst(list, "-0100000000060000000", OLDER + 1);
        // Back to the top, so child views 1 to 3 are the top rows again for the checks below.
        list.setSelection(0);
        TestSupport.idle(100);

        // Add: hidden on own posts; follows the author, hides, and rows of that friend hide it too.
        View omerRow = list.getChildAt(1), mayaRow = list.getChildAt(2), ownRow = list.getChildAt(3);
        assertEquals(View.INVISIBLE, ownRow.findViewById(R.id.add_user).getVisibility());
        assertEquals(View.VISIBLE, omerRow.findViewById(R.id.add_user).getVisibility());
        omerRow.findViewById(R.id.add_user).performClick();
        TestSupport.idle(100);
        assertEquals(View.INVISIBLE, omerRow.findViewById(R.id.add_user).getVisibility());
        // Following writes both sides: u1 under u2's followers and u2 under u1's following.
        assertEquals(true, TestSupport.valueAt("followers/u2/followers/u1"));
        assertEquals(true, TestSupport.valueAt("followers/u1/following/u2"));
        // Built fresh from the adapter rather than taken from the screen, so its hidden button
        // shows the state comes from data, not from the clicked view.
        View otherOmerRow = list.getAdapter().getView(5, null, list);
        assertEquals(OLDEST_SAMPLE, ((ItemWrapper) list.getItemAtPosition(5)).getKey());
        assertEquals(View.INVISIBLE, otherOmerRow.findViewById(R.id.add_user).getVisibility());
        assertEquals(View.VISIBLE, mayaRow.findViewById(R.id.add_user).getVisibility());

        // The avatar opens that user's profile page on the back stack; one's own avatar opens nothing.
        ownRow.findViewById(R.id.user_image1).performClick();
        TestSupport.idle(100);
        // Clicking one's own avatar pushes nothing onto the back stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        mayaRow.findViewById(R.id.user_image1).performClick();
        TestSupport.idle(100);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The profile replaces what the feed_fragment container holds.
        Fragment profile = activity.getSupportFragmentManager().findFragmentById(R.id.feed_fragment);
        assertTrue(profile instanceof ProfileFragment);
        assertEquals("u3", text(profile.getView(), R.id.profile_user_id));
        assertTrue(profile.getView().isShown());
    }

    private static void assertNewestFirst(ListView list, String newest, String oldest) {
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(key(list, i - 1).compareTo(key(list, i)) > 0);
        }
        assertEquals(newest, key(list, 0));
        assertEquals(oldest, key(list, list.getCount() - 1));
    }

    private static String key(ListView list, int position) {
        return ((ItemWrapper) list.getItemAtPosition(position)).getKey();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
