package com.jalmerel.android;

import android.os.Looper;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the sample user signed in, the database stand-in seeded anew from
 * stubs/sample-database.json, and waiting on the main looper.
 */
public final class TestSupport {

    public static final String USER_ID = "u1";

    private TestSupport() {
    }

    public static void signInWithSampleData() throws Exception {
        System.setProperty("firebase.auth.uid", USER_ID);
        System.setProperty("firebase.auth.name", "Dana Levi");
        System.setProperty("firebase.database.seed", "stubs/sample-database.json");
        System.setProperty("firebase.storage.dir", "target/test-storage");
        // The stand-in keeps one database per JVM; a new one reads the seed again.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FirebaseAnalytics.getLoggedEvents().clear();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Idles the main looper until the condition holds (background work included), at most 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Waits until the stories player has its image post's image in, when its 6 s start: the spinner
     * goes then (Glide's fade-in may move the clock on).
     */
    public static void imageShown(View player) throws Exception {
        View spinner = player.findViewById(R.id.progressBar);
        waitFor(() -> spinner.getVisibility() != View.VISIBLE);
    }

    /**
     * The database value at a slash path, as the app's listeners would see it.
     */
    public static Object valueAt(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }
}
