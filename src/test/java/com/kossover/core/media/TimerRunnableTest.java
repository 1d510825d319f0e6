/*
 * Drives a three-second TimerRunnable with Robolectric's main-looper clock. The test checks that
 * time spent stopped is not counted, and that onTimeElapsed fires exactly once even after a second
 * resume.
 */
package com.kossover.core.media;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimerRunnableTest {

    /**
     * Count the publisher's callbacks.
     */
    private int started;
    private int elapsed;

    @Test
    public void pausedTimeDoesNotCountAndElapseComesOnce() {
        TimerRunnable timer = new TimerRunnable(3, true).setTimeIndicatorPublisher(new TimerRunnable.TimeIndicatorPublisher() {
            @Override
            public void onTimeElapsed() {
                elapsed++;
            }

            @Override
            public void onTimeStarted() {
                started++;
            }
        });
        timer.startTimer();
        assertEquals(1, started);

        // 1.5 s of the 3 s run, then stopTimer; the 10 s that follow are idle time that must not
        // count.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        timer.stopTimer();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, elapsed);

        // 1.5 s counted before the pause, 1.5 s are left
        timer.resumeTimer();
        // 1.5 + 1.4 = 2.9 s, still short of 3 s, so nothing has fired.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertEquals(0, elapsed);
        // 2.9 + 0.2 = 3.1 s, which passes 3 s, so onTimeElapsed fires once.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, elapsed);

        timer.resumeTimer();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, elapsed);
        // stopAndGetTimer gives back 3, the same as the first constructor argument.
        assertEquals(3, timer.stopAndGetTimer());
    }
}
