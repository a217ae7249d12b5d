// Replacement for the YY mobile duration sample (not served), written from its callers.
package com.yy.mobile.statistic;

import android.os.SystemClock;

/**
 * One timed operation: start() begins the timing, end() takes the time (onTimeout) and hands the
 * sample to its container (sendToContainer).
 */
public abstract class DurationStatisticDataModel implements Cloneable {
    private long startTime;
    private boolean running;

    /** The name the sample is recorded under. */
    protected abstract String getActionName();

    /** Hands the finished sample to its container. */
    protected abstract void sendToContainer();

    public synchronized void start() {
        startTime = SystemClock.elapsedRealtime();
        running = true;
    }

    public synchronized void end() {
        if (running) {
            onTimeout();
            sendToContainer();
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /** Stops the timing and gives the milliseconds since start(); 0 when not running. */
    protected synchronized long onTimeout() {
        if (!running) {
            return 0;
        }
        running = false;
        return SystemClock.elapsedRealtime() - startTime;
    }

    @Override
    protected DurationStatisticDataModel clone() throws CloneNotSupportedException {
        return (DurationStatisticDataModel) super.clone();
    }
}
