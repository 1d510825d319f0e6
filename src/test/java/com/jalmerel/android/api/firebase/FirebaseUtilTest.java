/*
 * Checks that FirebaseUtil's path getters and reference getters name the same database nodes, by
 * comparing toString() of a reference with the root's child at the path. signInWithSampleData
 * makes u1 the current user, so the current-user getters resolve to u1. The second test removes
 * the firebase.auth.uid property to check the signed-out case, then puts it back in finally so
 * later tests stay signed in.
 */
package com.jalmerel.android.api.firebase;

import com.google.firebase.database.DatabaseReference;
import com.jalmerel.android.TestSupport;
import com.kossover.core.api.Models.Author;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalmerel.android.api.firebase.FirebaseUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FirebaseUtilTest {

    /** A path getter names the place of its reference getter, as the app joins paths on the root. */
    private static void same(String path, DatabaseReference ref) {
        // The path is the message, and the expected value is the root child at that path; for
        // example getPostsPath() plus "p1" must give the same string as getPostsRef().child("p1").
        assertEquals(path, ref.toString(), getBaseRef().child(path).toString());
    }

    @Test
    public void pathsAndReferencesNameTheSamePlaces() throws Exception {
        TestSupport.signInWithSampleData();
        same(getPostsPath() + "p1", getPostsRef().child("p1"));
        same(getPostsMetaPath() + "p1", getPostsMetaRef().child("p1"));
        same(getUserPathById("u2"), getUserRefById("u2"));
        same(getUserMinimalPathById("u2"), getUserMinimalRefById("u2"));
        same(getMembersPath(), getMembersRef());
        same(getViolationsPath(), getViolationsRef());
        same(getAppConfigurationPath() + "allow_analytics", getAnalyticsAllowRef());
        same(getSpecificUserFollowingsPath("u2"), getSpecificUserFollowingsRef("u2"));
        same(getSpecificUserFollowersPath("u2"), getSpecificUserFollowersRef("u2"));
        same(getCurrentUserFollowingsPath(), getCurrentUserFollowingsRef());
        same(getCurrentUserFollowersPath(), getCurrentUserFollowersRef());
        // After sign-in, the current-user getters resolve to u1, just like the getters that take
        // an id.
        same(getSpecificUserFollowersPath("u1"), getCurrentUserFollowersRef());
        same(getUserPathById("u1"), getCurrentUserRef());
    }

    @Test
    public void signedInUserOrNone() throws Exception {
        TestSupport.signInWithSampleData();
        assertEquals("u1", getCurrentUserId());
        Author author = getAuthor(null);
        assertEquals("u1", author.getUid());
        assertEquals("Dana Levi", author.getFull_name());
        // toString gives the node's path from the root, here followers/u1/following.
        assertEquals("followers/u1/following", getCurrentUserFollowingsRef().toString());

        // With the property gone, every current-user getter returns null and none of them throws.
        System.clearProperty("firebase.auth.uid");
        try {
            assertNull(getCurrentUserId());
            assertNull(getAuthor(null));
            assertNull(getCurrentUserRef());
        } finally {
            System.setProperty("firebase.auth.uid", TestSupport.USER_ID);
        }
    }
}
