package com.kossover.core.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.kossover.core.api.Models.FirePost;
import com.kossover.core.api.Models.FirePostMeta;
import com.kossover.core.api.Models.ItemWrapper;

import java.util.Locale;

/**
 * Texts that describe a post (an ItemWrapper of FirePost and FirePostMeta): its place, its author
 * and when it was made. The "Fake" variants are for manipulated-location posts and show the
 * viewer's home country in place of the post's place.
 */
public class DescriptionUtils {

    private static final String SEPARATOR = " · ";

    /**
     * The post's place text.
     */
    public static String getPostWhere(ItemWrapper item) {
        return ((FirePostMeta) item.getMetaData()).getLocation();
    }

    /**
     * "@author · 5 minutes ago".
     */
    public static String getPostDescription(ItemWrapper item) {
        FirePost post = (FirePost) item.getData();
        return "@" + post.getAuthor().getFull_name() + SEPARATOR + getPostWhen(post);
    }

    /**
     * The same as getPostDescription, which holds no place to replace.
     */
    public static String getPostDescriptionFake(Context context, ItemWrapper item) {
        return getPostDescription(item);
    }

    /**
     * "place · 5 minutes ago", or "place · @author · 5 minutes ago" with withAuthor.
     */
    public static String getPostDescriptionByPost(ItemWrapper item, boolean withAuthor) {
        return getPostWhere(item) + SEPARATOR + getAuthorAndWhen(item, withAuthor);
    }

    /**
     * getPostDescriptionByPost with the viewer's home country as the place.
     */
    public static String getPostDescriptionByPostFake(Context context, ItemWrapper item, boolean withAuthor) {
        String homeCountry = new Locale("", SharedPreferencesHelper.getHomeCountry(context)).getDisplayCountry();
        return homeCountry + SEPARATOR + getAuthorAndWhen(item, withAuthor);
    }

    private static String getAuthorAndWhen(ItemWrapper item, boolean withAuthor) {
        return withAuthor ? getPostDescription(item) : getPostWhen((FirePost) item.getData());
    }

    private static String getPostWhen(FirePost post) {
        return DateUtils.getRelativeTimeSpanString(post.getCreationTime()).toString();
    }
}
