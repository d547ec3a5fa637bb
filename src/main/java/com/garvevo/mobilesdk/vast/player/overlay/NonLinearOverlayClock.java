/*
 * Wraps CountDownTimer with pause and resume, restarting from the time left at the last tick.
 * Subclasses receive onTick about once a second with the milliseconds remaining, and onFinish at
 * the end.
 */
package com.garvevo.mobilesdk.vast.player.overlay;

import android.os.CountDownTimer;

import com.garvevo.mobilesdk.log.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NonLinearOverlayClock {
    private static final LogUtil LOGGER = LogUtil.getInstance(NonLinearOverlayClock.class);

    private CountDownTimer countDownTimer;

    //The remaining value to be counted down.
    private long millisUntilFinished;

    //The intervals to count down
    private static final long COUNT_DOWN_INTERVAL = 1000;

    /**
     * Set by pause() and cleared only by stop(), so start() after a pause resumes instead of
     * restarting.
     */
    private AtomicBoolean isPaused = new AtomicBoolean(false);

    private long duration;

    public NonLinearOverlayClock(long duration) {
        this.duration = duration;
    }

    /**
     * E.g. a 10000 ms clock paused after the tick reporting 6000 ms left restarts with 6000 ms;
     * with no pause it counts the full 10000 ms.
     */
    public void start() {
        long millisInFuture;
        if (isPaused.get()) {
            millisInFuture = millisUntilFinished;
        } else {
            millisInFuture = duration;
        }

        LOGGER.d((isPaused.get() ? "Resuming clock: " : "Starting clock: ") + millisInFuture + "ms " + (isPaused.get() ? "remaining." : "duration."));

        countDownTimer = new CountDownTimer(millisInFuture, COUNT_DOWN_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                NonLinearOverlayClock.this.millisUntilFinished = millisUntilFinished;

                NonLinearOverlayClock.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                NonLinearOverlayClock.this.onFinish();
            }
        };

        // Reset so that the value reflects only ticks of the new countdown.
        millisUntilFinished = 0;
        countDownTimer.start();
    }

    public void stop() {
        countDownTimer.cancel();

        isPaused.set(false);
        millisUntilFinished = 0;
    }

    public void pause() {
        // The remaining time is kept as of the last tick, so time that passed after that tick is
        // counted again on resume.
        countDownTimer.cancel();

        isPaused.set(true);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
