/*
 * Checks the two analytics helpers against the database and the FirebaseAnalytics event log. The
 * first test expects one funnel step under today's UTC date node while analytics is allowed. After
 * app_configuration/allow_analytics is set to false, it expects no new step, though both clicks
 * still appear as controllers_click events. The second expects generate_post events whose image
 * flag follows the capture mode.
 */
package com.jalmerel.android.views;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.jalmerel.android.TestSupport;
import com.jalmerel.android.activity_fragment.CameraFragment;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.kossover.core.api.enums.enums;
import com.kossover.core.flow.models.PostCreationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilsTest {

    @Test
    public void funnelStepIsWrittenOnlyWhenAnalyticsIsAllowed() throws Exception {
        TestSupport.signInWithSampleData();
        // Matches the funnel node's date: two-digit day, month and year, taken in UTC so the key
        // does not depend on the machine's zone.
        SimpleDateFormat format = new SimpleDateFormat("ddMMyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String day = "z_analytics/basic/" + format.format(new Date());

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle lets the new activity settle before the click.
        TestSupport.idle(500);
        FirebaseAnaliticsUtils.controllersClick(activity, "flash");
        TestSupport.idle(100);
        Map<?, ?> funnels = (Map<?, ?>) TestSupport.valueAt(day);
        // A single funnel, with a key ending in the signed-in user's _u1, and a single step named
        // after the flash click.
        assertEquals(1, funnels.size());
        Map.Entry<?, ?> funnel = funnels.entrySet().iterator().next();
        assertTrue(funnel.getKey().toString().endsWith("_u1"));
        Map<?, ?> steps = (Map<?, ?>) funnel.getValue();
        assertEquals(1, steps.size());
        assertTrue(steps.values().iterator().next().toString().endsWith("____click_on_controllers_flash"));

        // Written before the second activity is built, so that activity sees analytics turned off.
        FirebaseDatabase.getInstance().getReference().child("app_configuration/allow_analytics").setValue(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(500);
        FirebaseAnaliticsUtils.controllersClick(activity, "snap");
        TestSupport.idle(100);
        // The day's funnels are unchanged, so the snap click wrote no step.
        assertEquals(funnels, TestSupport.valueAt(day));

        int clicks = 0;
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getLoggedEvents()) {
            if (event.name.equals("controllers_click")) {
                clicks++;
            }
        }
        // Both clicks were logged as events, whatever the database setting.
        assertEquals(2, clicks);
    }

    @Test
    public void generatePostReportsImageOnlyForPhotoPosts() {
        // get() without setup() is enough here, because the helpers only need a Context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Clearing the log first makes the count below include only this loop's events.
        FirebaseAnalytics.getLoggedEvents().clear();
        // Image mode runs first, and each mode calls both helpers, so events 0 and 1 come from the
        // photo post and events 2 and 3 from the video post.
        for (CameraFragment.CaptureMode mode : new CameraFragment.CaptureMode[]{CameraFragment.CaptureMode.IMAGE_MODE, CameraFragment.CaptureMode.VIDEO_MODE}) {
            PostCreationData post = new PostCreationData("u1", enums.PostType.POST.toString());
            post.setCaptureMode(mode.toString());
            CustomAnalyticsUtils.generateContent(activity, post);
            FirebaseAnaliticsUtils.generateContent(activity, post);
        }
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getLoggedEvents();
        assertEquals(4, events.size());
        for (int i = 0; i < 4; i++) {
            assertEquals("generate_post", events.get(i).name);
            // For i below 2 the image flag must be true; for the video events it must be false.
            assertEquals("event " + i, i < 2, events.get(i).params.getBoolean("image"));
        }
    }
}
