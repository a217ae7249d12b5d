package com.bi.basesdk.util.downloadspeed

import android.net.TrafficStats
import android.os.Process
import android.os.SystemClock

/**
 * Measures the app's download speed (bytes per second) from the bytes it received over a window
 * of at least windowMs, smoothing successive samples.
 */
class SpeedSampler(private val windowMs: Long) {

    private var startTime = 0L
    private var startBytes = 0L
    private var speed = 0L

    /** Starts a new measuring window. */
    @Synchronized
    fun start() {
        startTime = SystemClock.elapsedRealtime()
        startBytes = receivedBytes()
    }

    /**
     * The speed: when a full window has passed, the new sample mixed with the last speed by weight
     * (1: the new sample only), and a new window starts; otherwise the last speed. 0 or less when
     * nothing could be measured.
     */
    @Synchronized
    fun getSpeed(weight: Float): Long {
        val bytes = receivedBytes()
        if (startTime == 0L || bytes < 0) {
            start()
            return speed
        }
        val elapsed = SystemClock.elapsedRealtime() - startTime
        if (elapsed >= windowMs) {
            val sample = (bytes - startBytes) * 1000 / elapsed
            speed = if (speed <= 0) sample else (sample * weight + speed * (1 - weight)).toLong()
            startTime = SystemClock.elapsedRealtime()
            startBytes = bytes
        }
        return speed
    }

    private fun receivedBytes(): Long {
        val bytes = TrafficStats.getUidRxBytes(Process.myUid())
        return if (bytes == TrafficStats.UNSUPPORTED.toLong()) -1 else bytes
    }
}
