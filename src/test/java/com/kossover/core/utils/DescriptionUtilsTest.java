/*
 * Builds a post written five minutes ago, with the location "Lisbon" and manipulateLocation set.
 * It checks that the fake description shows the viewer's country instead of the real place,
 * optionally with "@" and the author's name. The real description keeps "Lisbon". Parts are joined
 * by " · ".
 */
package com.kossover.core.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.DateUtils;

import com.kossover.core.api.Models.Author;
import com.kossover.core.api.Models.FirePost;
import com.kossover.core.api.Models.FirePostMeta;
import com.kossover.core.api.Models.ItemWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DescriptionUtilsTest {

    /**
     * Locale.setDefault changes the whole JVM, so the default is saved here and restored after
     * each test.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void manipulatedLocationShowsViewersHomeCountry() {
        // the viewer's home country falls back to the default locale's country
        Locale.setDefault(new Locale("en", "FR"));
        Context context = RuntimeEnvironment.getApplication();
        long created = System.currentTimeMillis() - 5 * DateUtils.MINUTE_IN_MILLIS;
        FirePost post = new FirePost();
        post.setAuthor(new Author("Ana Lima", "u1"));
        post.setCreationTime(created);
        FirePostMeta meta = new FirePostMeta();
        meta.setLocation("Lisbon");
        meta.setManipulateLocation(true);
        ItemWrapper<FirePost, FirePostMeta> item = new ItemWrapper<>("p1", post, meta);
        // The expected time text comes from the same DateUtils call, so the test does not depend
        // on its exact wording.
        String when = DateUtils.getRelativeTimeSpanString(created).toString();

        assertEquals("France · " + when, DescriptionUtils.getPostDescriptionByPostFake(context, item, false));
        assertEquals("France · @Ana Lima · " + when, DescriptionUtils.getPostDescriptionByPostFake(context, item, true));
        // The non-fake variant takes no context and ignores manipulateLocation.
        assertEquals("Lisbon · " + when, DescriptionUtils.getPostDescriptionByPost(item, false));
    }
}
