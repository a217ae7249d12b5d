package com.bi.basesdk.http.event

import okhttp3.Call

/**
 * Receives the finished metrics for each call through report.
 */
interface HttpMetricsListener {

    fun disableMetrics(call: Call): Long

    /**
     * report call metrics
     * @param metrics metrics for report
     */
    fun report(metrics: HttpMetricsCompanion)
}
