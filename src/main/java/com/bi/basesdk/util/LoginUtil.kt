/*
 * Reads login state from the ILoginService obtained through Axis. When no service is registered,
 * each getter falls back to false, 0 or an empty string.
 */
package com.bi.basesdk.util

import com.bi.baseapi.service.login.ILoginService
import tv.athena.core.axis.Axis

/**
 * The signed-in user as the upload requests name it.
 */
object LoginUtil {

    @JvmStatic
    fun isLogin(): Boolean = Axis.getService(ILoginService::class.java)?.isLogin ?: false

    @JvmStatic
    fun getUid(): Long = Axis.getService(ILoginService::class.java)?.uid ?: 0L

    @JvmStatic
    fun getWebToken(): String = Axis.getService(ILoginService::class.java)?.webToken ?: ""
}
