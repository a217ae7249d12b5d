/*
 * Declares leveled logging calls that take a tag and an optional message, plus error variants that
 * take a throwable.
 */
package com.yy.mobile.multivlayout.util

interface ILogger {
    fun v(TAG: String, msg: String?)

    fun d(TAG: String, msg: String?)

    fun i(TAG: String, msg: String?)

    fun w(TAG: String, msg: String?)

    fun e(TAG: String, msg: String?)

    fun e(TAG: String, msg: String?, t: Throwable)

    fun e(TAG: String, t: Throwable)
}
