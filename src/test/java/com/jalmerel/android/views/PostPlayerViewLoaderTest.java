package com.jalmerel.android.views;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalmerel.android.R;
import com.jalmerel.android.TestSupport;
import com.jalmerel.android.activity_fragment.FeedFragment;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.kossover.core.utils.cache.FireBaseCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stories player that a tap on a feed row of MainActivity opens, and its post menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PostPlayerViewLoaderTest {

    private MainActivity activity;
    private ViewGroup feedPage;
    private View player;

    @Test
    public void rowPlaysItsPostsInOrderCountsViewsSkipsPausesAndCloses() throws Exception {
        play(0);
        // MESSAGE_POST by Omer: shown 6 s once the image is in, not counted.
        TestSupport.imageShown(player);
        TestSupport.idle(4000);
        assertEquals("@Omer Katz", shownAuthor());
        assertNull(TestSupport.valueAt("posts/-0100000000050000000/views"));
        TestSupport.idle(2500);
        // POST by Maya: counted for the post and its author.
        assertEquals("@Maya Stone", shownAuthor());
        assertEquals(1L, TestSupport.valueAt("posts/-0100000000040000000/views"));
        assertEquals(1L, TestSupport.valueAt("users_total_views/u3"));
        // A tap on the author box skips; a long press (>300 ms) there pauses the image timer and its
        // release resumes it, without skipping and without starting the 6 s anew.
        View postData = player.findViewById(R.id.displayPostData);
        press(postData, 0);
        assertEquals("@Dana Levi", shownAuthor());
        TestSupport.imageShown(player);
        TestSupport.idle(2000);
        press(postData, 10000);
        TestSupport.idle(1000);
        assertEquals("@Dana Levi", shownAuthor());
        TestSupport.idle(4000);
        // Maya's video plays from the media cache, then the next post.
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view_post_player));
        TestSupport.waitFor(() -> video.getVideoPath() != null);
        File cached = new File(video.getVideoPath());
        assertEquals(FireBaseCacheManager.getCacheFolder(activity), cached.getParentFile());
        assertTrue(cached.exists());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("@Maya Stone", shownAuthor());
        assertEquals(2L, TestSupport.valueAt("users_total_views/u3"));
        video.getOnCompletionListener().onCompletion(null);
        TestSupport.idle(10);
        assertEquals("@Omer Katz", shownAuthor());
        // A tap on the last post ends the stories; back closes the player too.
        press(player, 0);
        assertNull(feedPage.findViewWithTag("player"));
        // With the stories over, the feed page no longer holds back.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof FeedFragment) {
                assertTrue(((FeedFragment) page).onBackPressed());
            }
        }
        play(1);
        activity.onBackPressed();
        TestSupport.idle(10);
        assertNull(feedPage.findViewWithTag("player"));
    }

    @Test
    public void postMenuActsOnOwnOthersAndChatPosts() throws Exception {
        // Own post (Dana's image): share, save to device, delete.
        play(2);
        TestSupport.imageShown(player);
        choose("Share");
        Intent send = sharedIntent();
        assertEquals("image/*", send.getType());
        choose("Save to device");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Image saved into "));
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(17)).exists());
        choose("Delete");
        assertNull(TestSupport.valueAt("posts/-0100000000030000000"));
        assertNull(TestSupport.valueAt("posts_meta/-0100000000030000000"));
        assertNull(TestSupport.valueAt("mapping/all_posts_map/-0100000000030000000"));
        // The menu paused the story; once it closes (not after a share) the story goes on.
        TestSupport.idle(6100);
        assertEquals("@Maya Stone", shownAuthor());
        activity.onBackPressed();
        // Another's post (Maya's video): share, report, copy story id.
        play(3);
        choose("Share");
        assertEquals("video/*", sharedIntent().getType());
        choose("Report violation");
        assertTrue(TestSupport.valueAt("violations/-0100000000020000000/u1") instanceof Long);
        choose("Copy story ID");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("-0100000000020000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.onBackPressed();
        // Chat post (Omer's MESSAGE_POST): report.
        play(0);
        choose("Report violation");
        assertTrue(TestSupport.valueAt("chats/violations/-0100000000050000000/u1") instanceof Long);
    }

    /** Opens the post menu of the player and picks the item with this label. */
    private void choose(String label) {
        player.findViewById(R.id.report_violation_indicator).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        int which = 0;
        while (!label.equals(items.getAdapter().getItem(which))) {
            which++;
        }
        items.performItemClick(null, which, which);
        TestSupport.idle(10);
    }

    /** The send intent inside the share chooser, with the saved file it shares. */
    private Intent sharedIntent() throws Exception {
        TestSupport.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
        return send;
    }

    private void play(int row) throws Exception {
        if (activity == null) {
            TestSupport.signInWithSampleData();
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            feedPage = activity.findViewById(R.id.feed_fragment);
        }
        ListView list = activity.findViewById(R.id.post_list);
        TestSupport.waitFor(() -> list.getChildCount() > 3);
        list.performItemClick(list.getChildAt(row), row, row);
        player = feedPage.findViewWithTag("player");
        TestSupport.idle(10);
    }

    private String shownAuthor() {
        return ((TextView) player.findViewById(R.id.displayPostUserName)).getText().toString();
    }

    private static void press(View view, long millis) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A tap (0 ms) lifts at once: no pending long-press check may run in between.
        if (millis > 0) {
            TestSupport.idle(millis);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle(10);
    }
}
