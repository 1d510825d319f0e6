/*
 * Runs as a single Robolectric test that renders one screen of the app. It starts a local YouTube
 * API server from a JSON catalogue and points youtube.api.root at it. It then builds the chosen
 * activity and drives the main looper for about three seconds. It prints the visible texts of the
 * window and of a showing dialog. Finally it measures, lays out and draws the decor view into a
 * 1080×1920 bitmap written as PNG, and stops the server after the file is written.
 */
package com.jalmerel.android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.MainActivitySocial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import youtubeapi.LocalYouTubeApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does: Robolectric creates the activity named by -Dscreen
 * (MainActivity or MainActivitySocial). The signed-in user and the database seed come from the
 * command line's settings; the YouTube API stand-in server runs on this machine. Prints the texts
 * the screen shows and saves target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        LocalYouTubeApiServer youTubeApi = LocalYouTubeApiServer.start(new File("stubs/youtube-catalogue.json"));
        // Set before the activity is built, so the property already points at the local server
        // when activity code starts.
        System.setProperty("youtube.api.root", youTubeApi.getRootUrl());
        String screen = System.getProperty("screen", "MainActivity");
        // Any other value, a typo included, falls back to MainActivity. The PNG file name still
        // uses the raw value.
        Class<? extends Activity> activityClass = screen.equals("MainActivitySocial") ? MainActivitySocial.class : MainActivity.class;

        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        // 30 rounds of 100 ms of looper time and 50 ms of real sleep: about 3 s of main-looper
        // time. The sleeps give background threads real time to post their results.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        View screenView = activity.getWindow().getDecorView();
        System.out.println("=== " + screen + " shows:");
        printTexts(screenView);
        // Only the most recent dialog is checked; an earlier one still showing is not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }

        // EXACTLY specs force a 1080×1920 layout whatever the emulated display, so the view
        // matches the bitmap's size.
        screenView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screenView.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screenView.draw(new Canvas(bitmap));
        File png = new File("target/" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== saved " + png.getAbsolutePath());
        youTubeApi.stop();
    }

    /**
     * Depth-first walk. A view that is not shown, itself or through a hidden ancestor, is skipped
     * with its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        // TextViews with empty text are skipped, so blank labels print no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
