/*
 * Supplies a Context, a debug flag and a millisecond interval.
 */
package com.dralavo.config.callback

import android.content.Context

interface IConfigInit {
    fun context(): Context

    fun isDebug(): Boolean

    fun intervalMillis(): Long

    companion object
}
