package com.kossover.core.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts a number of seconds on the main thread, one tick a second, and tells its publisher when
 * it starts and, once, when the time has elapsed. It can be paused and resumed.
 */
public class TimerRunnable implements Runnable {

    public interface TimeIndicatorPublisher {
        void onTimeElapsed();

        void onTimeStarted();
    }

    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int seconds;
    /**
     * Given by the caller; no behaviour depends on it.
     */
    private final boolean flag;
    private TimeIndicatorPublisher timeIndicatorPublisher;

    private int elapsedSeconds = 0;
    private boolean started = false;
    private boolean running = false;
    private boolean finished = false;
    /** Uptime at which the pending tick is due. */
    private long nextTickAt;
    /** What was left of the current tick when paused. */
    private long pausedTickLeft = TICK_MS;

    public TimerRunnable(int seconds, boolean flag) {
        this.seconds = seconds;
        this.flag = flag;
    }

    public TimerRunnable setTimeIndicatorPublisher(TimeIndicatorPublisher timeIndicatorPublisher) {
        this.timeIndicatorPublisher = timeIndicatorPublisher;
        return this;
    }

    public void startTimer() {
        if (started) {
            return;
        }
        started = true;
        schedule(TICK_MS);
        if (timeIndicatorPublisher != null) {
            timeIndicatorPublisher.onTimeStarted();
        }
    }

    /**
     * Pauses the count; resumeTimer goes on from here.
     */
    public void stopTimer() {
        if (!running) {
            return;
        }
        handler.removeCallbacks(this);
        running = false;
        pausedTickLeft = Math.max(0, nextTickAt - SystemClock.uptimeMillis());
    }

    public void resumeTimer() {
        if (!started || running || finished) {
            return;
        }
        schedule(pausedTickLeft);
    }

    /**
     * Ends the timer for good; onTimeElapsed will not come after this.
     *
     * @return the seconds counted so far
     */
    public int stopAndGetTimer() {
        handler.removeCallbacks(this);
        running = false;
        finished = true;
        return elapsedSeconds;
    }

    @Override
    public void run() {
        running = false;
        elapsedSeconds++;
        if (elapsedSeconds < seconds) {
            schedule(TICK_MS);
            return;
        }
        finished = true;
        if (timeIndicatorPublisher != null) {
            timeIndicatorPublisher.onTimeElapsed();
        }
    }

    private void schedule(long delayMs) {
        nextTickAt = SystemClock.uptimeMillis() + delayMs;
        handler.postAtTime(this, nextTickAt);
        running = true;
    }
}
