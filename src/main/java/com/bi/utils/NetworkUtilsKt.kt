/*
 * Adds a network check that never throws: any Throwable is logged and treated as no network.
 */
@file:JvmName("NetworkUtilsKt")

package com.bi.utils

import tv.athena.klog.api.KLog
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

fun NetworkUtils.isNetworkAvailable(): Boolean {
    return try {
        this.isNetworkAvailable(RuntimeInfo.sAppContext)
    } catch (e: Throwable) {
        KLog.error("NetworkUtils", "isNetworkAvailable Error!", e)
        false
    }
}
