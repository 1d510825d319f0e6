package com.jalmerel.android.activity_fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalmerel.android.R;
import com.jalmerel.android.TestSupport;
import com.kossover.core.api.Models.ItemWrapper;
import com.kossover.core.utils.SharedPreferencesHelper;
import com.kossover.core.views.CameraTextureViewTest;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.jalmerel.android.activity_fragment.MainCameraFragmentTest.openCamera;
import static com.jalmerel.android.activity_fragment.MainCameraFragmentTest.top;
import static com.jalmerel.android.activity_fragment.MainCameraFragmentTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor, opened with the camera's photo or video. Drawing caches need real pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTextureViewTest.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullOptionsEditorFragmentTest {

    /**
     * Picked from the colour strip in the drawing test. Compared exactly against the indicator and
     * the shown pixel, but within a tolerance in shows.
     */
    private static final int GREEN = 0xFF4CAF50;
    /**
     * Set anew by each test before the helpers use it.
     */
    private MainActivity activity;

    private FullOptionsEditorFragment takePhoto() throws Exception {
        activity = openCamera(true).get();
        activity.findViewById(R.id.record_button).performClick();
        TestSupport.idle(100);
        return (FullOptionsEditorFragment) top(activity);
    }

    /** Long press and release 2 s later; the recorder (the device) writes the given bytes. */
    private FullOptionsEditorFragment recordVideo(byte[] video) throws Exception {
        // Taken while the camera is still the top fragment; after the release the editor is on
        // top.
        final MainCameraFragment camera = (MainCameraFragment) top(activity);
        View record = activity.findViewById(R.id.record_button);
        touch(record, ACTION_DOWN, 10, 10);
        TestSupport.idle(1000);
        // The 1 s idle lets the long press register. waitFor then spins until recording has
        // actually started.
        TestSupport.waitFor(() -> camera.cameraPreview.isRecording());
        // Written while recording, at the path the preview reports, so the editor and upload find
        // these bytes. The video test compares them byte for byte.
        Files.write(new File(camera.cameraPreview.getVideoFileUri().getPath()).toPath(), video);
        // Held 2 s more before release.
        TestSupport.idle(2000);
        touch(record, ACTION_UP, 10, 10);
        TestSupport.idle(100);
        return (FullOptionsEditorFragment) top(activity);
    }

    private void addText(String text) {
        activity.findViewById(R.id.add_text).performClick();
        ((TextView) activity.findViewById(R.id.TextEditCover)).setText(text);
        activity.findViewById(R.id.add_text_done).performClick();
        TestSupport.idle(100);
    }

    /**
     * A horizontal stroke from x 20 to x 200 at height y.
     */
    private void stroke(View view, float y) {
        touch(view, ACTION_DOWN, 20, y);
        touch(view, ACTION_MOVE, 200, y);
        touch(view, ACTION_UP, 200, y);
    }

    /**
     * Reads the bitmap the editor's image view shows, so a stroke counts only once it is merged
     * into that bitmap.
     */
    private int pixel(float x, float y) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        return shown.getPixel((int) x, (int) y);
    }

    /** Uploads (once the press animation has run) and returns the newest post of the user. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> upload() {
        activity.findViewById(R.id.upload_post_wrapper).performClick();
        TestSupport.idle(1000);
        // The greatest key string is taken as the newest post, matching the key order the feed
        // uses.
        Map<String, Object> mine = (Map<String, Object>) TestSupport.valueAt("mapping/users_posts_map/u1");
        String key = null;
        for (String k : mine.keySet()) {
            if (key == null || k.compareTo(key) > 0) {
                key = k;
            }
        }
        return (Map<String, Object>) TestSupport.valueAt("posts/" + key);
    }

    /**
     * Matches a pixel whose summed RGB distance to the colour is below 30, ignoring alpha.
     * Example: (80,170,75) against GREEN (76,175,80) gives 4+5+5 = 14, a match.
     */
    private static boolean shows(Bitmap bitmap, int colour) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int p : pixels) {
            if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                    + Math.abs(Color.blue(p) - Color.blue(colour)) < 30) {
                return true;
            }
        }
        return false;
    }

    private static File stored(Object url) {
        // The post URL is parsed and its path used as a local file, which the assertions then
        // read.
        return new File(Uri.parse((String) url).getPath());
    }

    @Test
    public void photoWithDrawingTextAndEmojiIsUploadedAndTheFeedShowsIt() throws Exception {
        FullOptionsEditorFragment editor = takePhoto();
        ImageView image = activity.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Checks the editor shows the captured bitmap itself, 10 px wide.
        assertEquals(10, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.draw).performClick();
        TestSupport.idle(100);
        View picker = activity.findViewById(R.id.picker);
        // With eight equal segments, 5.5/8 of the width is the centre of index 5, away from both
        // of its edges.
        touch(picker, ACTION_DOWN, picker.getWidth() * 5.5f / 8, 5);
        touch(picker, ACTION_UP, picker.getWidth() * 5.5f / 8, 5);
        ImageView indicator = activity.findViewById(R.id.circle);
        assertEquals(GREEN, ((GradientDrawable) indicator.getBackground()).getColor().getDefaultColor());
        stroke(editor.simpleDrawingView, 100);
        activity.findViewById(R.id.add_draw_done).performClick();
        // (100,100) lies on the stroke at y 100. After done it reads GREEN in the shown bitmap.
        assertEquals(GREEN, pixel(100, 100));
        activity.findViewById(R.id.draw).performClick();
        TestSupport.idle(100);
        stroke(editor.simpleDrawingView, 300);
        activity.findViewById(R.id.add_draw_cancel).performClick();
        // Cancel discards the second stroke, so its line never reaches the shown bitmap.
        assertNotEquals(GREEN, pixel(100, 300));

        addText("Hello");
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        List<Object> stickers = ReflectionHelpers.getField(stickerView, "stickers");
        TextSticker text = (TextSticker) stickers.get(0);
        // The stored text carries a leading space.
        assertEquals(" Hello", text.getText());
        // A tap at the centre hits the text sticker and switches its background flag on.
        touch(stickerView, ACTION_DOWN, stickerView.getWidth() / 2f, stickerView.getHeight() / 2f);
        touch(stickerView, ACTION_UP, stickerView.getWidth() / 2f, stickerView.getHeight() / 2f);
        assertTrue(text.isBackgroundColorFlaf());

        activity.findViewById(R.id.add_stickers).performClick();
        // A full second lets the emoji grid fill before its first cell is clicked.
        TestSupport.idle(1000);
        GridView emojis = activity.findViewById(R.id.stickers_selector);
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        DrawableSticker emoji = (DrawableSticker) stickers.get(1);
        // The emoji sticker is three times as wide as its grid cell.
        assertEquals(emojis.getChildAt(0).getWidth() * 3, emoji.getWidth());

        Map<String, Object> post = upload();
        String key = (String) post.get("key");
        assertEquals("IMAGE", post.get("postMediaType"));
        assertEquals("POST", post.get("postType"));
        assertEquals("u1", ((Map<?, ?>) post.get("author")).get("uid"));
        // The photo is black, so the colours found in the decoded file prove the drawing and the
        // sticker were rendered in.
        Bitmap uploaded = BitmapFactory.decodeFile(stored(post.get("full_url")).getPath());
        // the photo is black: green comes from the drawing, white from the text sticker's background
        assertTrue(shows(uploaded, GREEN));
        assertTrue(shows(uploaded, Color.WHITE));
        // The home country is written to the post's meta and used as a key of the country map.
        String country = SharedPreferencesHelper.getHomeCountry(activity);
        assertEquals(country, TestSupport.valueAt("posts_meta/" + key + "/countryCode"));
        assertEquals(true, TestSupport.valueAt("mapping/all_posts_map/" + key));
        assertEquals(true, TestSupport.valueAt("mapping/country_code_posts_map/" + country + "/" + key));
        // The last logged analytics event is the post creation.
        assertEquals("generate_post", FirebaseAnalytics.getLoggedEvents().get(FirebaseAnalytics.getLoggedEvents().size() - 1).name);

        // After upload the editor is gone from the back stack, and the feed's first item is the
        // new post.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        ListView feed = activity.findViewById(R.id.post_list);
        assertEquals(key, ((ItemWrapper) feed.getAdapter().getItem(0)).getKey());
    }

    @Test
    public void cancelClearsTheEditorAndGoesBackToTheCamera() throws Exception {
        takePhoto();
        addText("Hello");
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        assertEquals(1, stickerView.getStickerCount());
        activity.findViewById(R.id.cancel_edit_post).performClick();
        TestSupport.idle(100);
        assertEquals(0, stickerView.getStickerCount());
        assertTrue(top(activity) instanceof MainCameraFragment);
        // Null: the sample data holds no posts for u1, and cancel wrote none.
        assertNull(TestSupport.valueAt("mapping/users_posts_map/u1"));
    }

    @Test
    public void videoIsPlayedAndGetsACoverOnlyWhenSomethingWasAdded() throws Exception {
        activity = openCamera(true).get();
        FullOptionsEditorFragment editor = recordVideo(new byte[]{1, 2, 3});
        VideoView videoView = activity.findViewById(R.id.video_view_editor);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        // The editor's VideoView plays the recorded file's URI and is in the started state.
        assertEquals(editor.getPostCreationData().getVideoFileUri().toString(), shadowOf(videoView).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        Map<String, Object> plain = upload();
        assertEquals("VIDEO", plain.get("postMediaType"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(stored(plain.get("full_url")).toPath()));
        // Nothing was added over the video, so no cover image is stored.
        assertNull(plain.get("coverImageUrl"));

        // Back to the camera for a second recording in the same activity.
        activity.findViewById(R.id.start_story_button).performClick();
        TestSupport.idle(100);
        recordVideo(new byte[]{4, 5});
        addText("Hi");
        Map<String, Object> covered = upload();
        // The video bytes are stored unchanged even though text was added.
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(stored(covered.get("full_url")).toPath()));
        // With text added, a cover file exists and doubles as the thumbnail.
        assertTrue(stored(covered.get("coverImageUrl")).isFile());
        assertEquals(covered.get("coverImageUrl"), covered.get("thumb_url"));
    }
}
