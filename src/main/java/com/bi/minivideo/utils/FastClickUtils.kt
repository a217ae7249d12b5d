package com.bi.minivideo.utils

import android.os.SystemClock

/**
 * Tells a second tap that comes too soon after the first.
 */
object FastClickUtils {

    private const val MIN_INTERVAL_MS = 500L
    private var lastClick = 0L

    /** True when the last accepted tap was less than 500 ms ago; otherwise this tap is noted. */
    @JvmStatic
    @Synchronized
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < MIN_INTERVAL_MS) {
            return true
        }
        lastClick = now
        return false
    }
}
