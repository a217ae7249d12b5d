package com.bi.basesdk.util

import androidx.annotation.StringRes

/**
 * An exception that names the string shown to the user for it; defTips when it names none.
 */
interface IExceptionTips {
    @StringRes
    fun getExceptionTips(@StringRes defTips: Int): Int
}
