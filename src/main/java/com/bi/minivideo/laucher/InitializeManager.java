package com.bi.minivideo.laucher;

import android.os.Looper;
import android.os.SystemClock;

import com.yy.mobile.util.log.MLog;

/**
 * Start-up helpers of debug builds.
 */
public final class InitializeManager {

    public static final InitializeManager INSTANCE = new InitializeManager();

    private static final String TAG = "BlockCanary";
    /** A main-thread message running longer than this (ms) is logged as a block. */
    private static final long BLOCK_THRESHOLD_MS = 500;

    private boolean blockCanaryPrepared;

    private InitializeManager() {
    }

    /**
     * Watches the main thread (once per process): every message that keeps it busy longer than
     * the threshold is logged with its duration and what it was.
     */
    public synchronized void prepareBlockCanary() {
        if (blockCanaryPrepared) {
            return;
        }
        blockCanaryPrepared = true;
        Looper.getMainLooper().setMessageLogging(new android.util.Printer() {
            private long start;
            private String message;

            @Override
            public void println(String x) {
                if (x.startsWith(">>>>> Dispatching")) {
                    start = SystemClock.uptimeMillis();
                    message = x;
                } else if (x.startsWith("<<<<< Finished") && start > 0) {
                    long cost = SystemClock.uptimeMillis() - start;
                    start = 0;
                    if (cost > BLOCK_THRESHOLD_MS) {
                        MLog.warn(TAG, "main thread blocked " + cost + "ms: " + message);
                    }
                }
            }
        });
    }
}
