package com.bi.basesdk.app

import android.content.Context
import com.bi.baseapi.service.login.ILoginService
import com.bi.baseapi.user.Account
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

/**
 * The application context, and the signed-in user as the login service (ILoginService through
 * Axis) tells it: uid 0 and not logged in when there is none.
 */
object AppContextHolder {

    @JvmStatic
    fun getAppContext(): Context = RuntimeInfo.sAppContext

    @JvmStatic
    fun getUid(): Long = Axis.getService(ILoginService::class.java)?.uid ?: 0L

    @JvmStatic
    fun isLoggedIn(): Boolean = Axis.getService(ILoginService::class.java)?.isLogin ?: false

    @JvmStatic
    fun getUserInfo(): Account? = Axis.getService(ILoginService::class.java)?.currentAccount
}
