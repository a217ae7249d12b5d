/*
 * Exception that carries an optional string resource id for a user-facing tip; getExceptionTips
 * resolves that id on demand and caches it.
 */
package com.bi.basesdk.util

import androidx.annotation.StringRes

open class TipsException @JvmOverloads constructor(e: Throwable? = null, @StringRes exceptionTips: Int = 0) : Exception(e), IExceptionTips {
    @StringRes
    private var mExceptionTips = 0

    init {
        mExceptionTips = exceptionTips
    }

    @StringRes
    override fun getExceptionTips(@StringRes defTips: Int): Int{
        // An id above 0 is returned at once. Otherwise the tip comes from parseException on the
        // cause, or from defTips when there is no cause, and it is stored for later calls.
        if(mExceptionTips > 0) return mExceptionTips
        cause?.let {
            mExceptionTips = parseException(cause!!, defTips)
        } ?: run {
            mExceptionTips = defTips
        }
        return mExceptionTips
    }

    @StringRes
    protected open fun parseException(e: Throwable, @StringRes defTips: Int): Int{ return defTips}
}
