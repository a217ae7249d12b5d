package com.bi.utils

import android.util.Log

object BootMonitor {

    private var startTime = 0L
    private var lastTime = 0L

    /**
     * Logs the time since the previous step and since startTime. The first call sets
     * startTime, so later calls report timings.
     */
    fun logStep(msg: String) {
        if (isEnabled()) {
            val now = System.currentTimeMillis()
            if (startTime == 0L) {
                startTime = now
                lastTime = now
            }
            val content = if (startTime != 0L) msg + ": +" + (now - lastTime) + "ms (total " + (System.currentTimeMillis() - startTime) + "ms)" else "need to start design first"
            lastTime = now
            Log.i("BootMonitor", content)
        }
    }

    private fun isEnabled(): Boolean {
        return true
    }
}
