package com.bi.basesdk.util;

import android.os.SystemClock;

/**
 * Tells a second click that comes too soon after the first (a double tap on a button).
 */
public final class ClickUtil {

    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    private ClickUtil() {
    }

    /**
     * True when this click comes within 500 ms of the last one that was let through.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
