package com.bi.utils

/**
 * Reports a statistics event through HiidoReporter, with the time of the report (milliseconds)
 * under timeKey next to the given properties.
 */
class MusicEventDispatcher private constructor() {

    fun reportEvent(eid: String, label: String, timeKey: String, properties: Map<String, String>) {
        HiidoReporter.reportEvent(eid, label, properties + (timeKey to System.currentTimeMillis().toString()))
    }

    companion object {
        @JvmStatic
        val instance = MusicEventDispatcher()
    }
}
