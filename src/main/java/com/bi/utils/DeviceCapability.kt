package com.bi.utils

import android.app.ActivityManager
import android.content.Context
import tv.athena.util.RuntimeInfo

/**
 * What the device can take: high-end devices (3 GB memory or more, at least 4 cores) record at
 * higher resolutions.
 */
object DeviceCapability {

    private const val HIGH_END_MEMORY_BYTES = 3L * 1024 * 1024 * 1024

    @JvmStatic
    fun isHighEndDevice(): Boolean {
        val manager = RuntimeInfo.sAppContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memory = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(memory)
        return memory.totalMem >= HIGH_END_MEMORY_BYTES && Runtime.getRuntime().availableProcessors() >= 4
    }

    /** Whether the device records 720p: high-end devices do. */
    @JvmStatic
    fun supports720p(): Boolean = isHighEndDevice()
}
