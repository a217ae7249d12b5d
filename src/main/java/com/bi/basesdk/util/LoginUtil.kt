package com.bi.basesdk.util

import com.bi.baseapi.service.login.ILoginService
import tv.athena.core.axis.Axis

/**
 * The signed-in user as the login service (ILoginService through Axis) tells it: not logged in,
 * uid 0 and no token when there is none.
 */
object LoginUtil {

    @JvmStatic
    fun isLogin(): Boolean = Axis.getService(ILoginService::class.java)?.isLogin ?: false

    @JvmStatic
    fun getUid(): Long = Axis.getService(ILoginService::class.java)?.uid ?: 0L

    @JvmStatic
    fun getWebToken(): String = Axis.getService(ILoginService::class.java)?.webToken ?: ""
}
