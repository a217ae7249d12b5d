package com.bi.basesdk.account

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bi.baseapi.service.login.ILoginService
import com.bi.basesdk.app.AppContextHolder
import tv.athena.core.axis.Axis

/**
 * The signed-in user's uid (0 when none), and the way into sign-in.
 */
object UidProvider {

    @JvmStatic
    fun getUid(): Long = AppContextHolder.getUid()

    @JvmStatic
    fun isLoggedIn(): Boolean = AppContextHolder.isLoggedIn()

    /** Offers sign-in over activity; type tells where from. */
    @JvmStatic
    fun login(activity: FragmentActivity, type: Int) {
        Axis.getService(ILoginService::class.java)?.showLoginDialog(activity, type)
    }

    @JvmStatic
    fun login(fragment: Fragment, type: Int) {
        fragment.activity?.let { login(it, type) }
    }
}
