/*
 * Groups database writes used across screens: an analytics flag copied into preferences, user
 * location, follow links, view counters, violation reports, post deletion and funnel steps. Each
 * method builds its path from FirebaseUtil and writes without waiting for the result. The flag,
 * the counters and the deletion first read once with a single-value listener and write from its
 * callback. A cancelled read is ignored, so nothing is written then.
 */
package com.jalmerel.android.api.firebase;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.kossover.core.api.Models.FirePostMeta;
import com.kossover.core.api.Models.User;
import com.kossover.core.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Database writes shared by the screens, under the locations of FirebaseUtil.
 */
public class FirebaseCommonCalls {

    /**
     * Stores app_configuration/allow_analytics in the preference that analytics steps check.
     */
    public static void isAnalyticsAllow(final Context context) {
        FirebaseUtil.getAnalyticsAllowRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Boolean.TRUE.equals makes a missing or non-boolean value count as false, so
                // analytics stays off unless the stored value is true.
                SharedPreferencesHelper.setAnalyticsAllow(context, Boolean.TRUE.equals(dataSnapshot.getValue()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public static void setUserLocation(String uid, User.Location location) {
        FirebaseUtil.getUserRefById(uid).child("location").setValue(location);
    }

    /**
     * The current user follows userId, who is then kept as a friend on this device.
     */
    public static void addUser(Context context, String userId, String currentUid) {
        // The follow is kept both ways: under the follower's followings and under the followed
        // user's followers, each as a true flag keyed by the other's id.
        FirebaseUtil.getSpecificUserFollowingsRef(currentUid).child(userId).setValue(true);
        FirebaseUtil.getSpecificUserFollowersRef(userId).child(currentUid).setValue(true);
        SharedPreferencesHelper.addFriend(context, userId);
    }

    public static void increaseNumberOfViews(String authorUid, String postKey) {
        increase(FirebaseUtil.getPostViewsRef(postKey));
    }

    public static void increaseNumberOfViewsPerUser(String authorUid) {
        increase(FirebaseUtil.getUsersTotalViewsRef().child(authorUid));
    }

    private static void increase(final DatabaseReference counterRef) {
        counterRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing counter reads as null and is written as 1; a stored 41 becomes 42.
                Long count = dataSnapshot.getValue(Long.class);
                counterRef.setValue(count == null ? 1 : count + 1);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public static void reportOnViolationChatMessage(Context context, String postKey, String currentUid) {
        // Chat reports go under a separate violations path joined with postKey, using the same
        // per-reporter entry as post reports.
        report(context, FirebaseUtil.getBaseRef().child(FirebaseUtil.getChatViolationsPath() + postKey), currentUid);
    }

    public static void reportOnViolation(Context context, String postKey, String currentUid) {
        report(context, FirebaseUtil.getViolationsRef().child(postKey), currentUid);
    }

    private static void report(Context context, DatabaseReference violationRef, String currentUid) {
        // Each reporter has one entry per post, keyed by their uid and holding the report time in
        // milliseconds, so a repeat report overwrites the time rather than adding an entry.
        violationRef.child(currentUid).setValue(System.currentTimeMillis());
        Toast.makeText(context, "Violation reported", Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the post, its meta and its id mappings.
     */
    public static void deletePost(final String postKey) {
        FirebaseUtil.getPostsMetaRef().child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                FirePostMeta postMeta = dataSnapshot.getValue(FirePostMeta.class);
                // All removals go in one updateChildren map of null values, so they are applied
                // together as one multi-path update.
                Map<String, Object> removals = new HashMap<>();
                removals.put(FirebaseUtil.getPostsPath() + postKey, null);
                removals.put(FirebaseUtil.getPostsMetaPath() + postKey, null);
                removals.put("mapping/all_posts_map/" + postKey, null);
                // The user-posts mapping is removed under the signed-in user's id, not an id read
                // from the post.
                removals.put("mapping/users_posts_map/" + FirebaseUtil.getCurrentUserId() + "/" + postKey, null);
                // The country entry is removed only when the meta was found and holds a country
                // code, since its path needs that code.
                if (postMeta != null && postMeta.getCountryCode() != null) {
                    removals.put("mapping/country_code_posts_map/" + postMeta.getCountryCode() + "/" + postKey, null);
                }
                FirebaseUtil.getBaseRef().updateChildren(removals);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * One funnel step under z_analytics/basic/{date}/{session funnel}.
     */
    public static void appendStep(String dateDdMMyy, String sessionFunnel, String step) {
        // push() gives each step a new time-ordered child key, so the steps for one date and
        // session keep their order.
        FirebaseUtil.getBasicAnalyticsRef().child(dateDdMMyy).child(sessionFunnel).push().setValue(step);
    }
}
