@file:JvmName("NetworkUtilsKt")

package com.bi.utils

import tv.athena.klog.api.b
import tv.athena.util.NetworkUtils
import tv.athena.util.x

/**
 * Any Throwable is logged and read as no network, so callers never see an exception.
 */
fun NetworkUtils.isNetworkAvailable(): Boolean {
    return try {
        this.a(x.a())
    } catch (e: Throwable) {
        b.a("NetworkUtils", "isNetworkAvailable Error!", e)
        false
    }
}
