/*
 * Writes each call to Android's Log at the matching priority.
 */
package com.yy.mobile.multivlayout.util

import android.util.Log

internal class MyLogger : ILogger {
    override fun v(TAG: String, msg: String?) {
        // Kotlin's nullable toString turns a null msg into the text "null", so Log gets a non-null
        // message here.
        Log.v(TAG, msg.toString())
    }

    override fun d(TAG: String, msg: String?) {
        Log.d(TAG, msg.toString())
    }

    override fun i(TAG: String, msg: String?) {
        Log.i(TAG, msg.toString())
    }

    override fun w(TAG: String, msg: String?) {
        Log.w(TAG, msg.toString())
    }

    override fun e(TAG: String, msg: String?) {
        Log.e(TAG, msg.toString())
    }

    override fun e(TAG: String, msg: String?, t: Throwable) {
        Log.e(TAG, msg, t)
    }

    override fun e(TAG: String, t: Throwable) {
        // Uses an empty message, so the throwable carries all the content.
        Log.e(TAG, "", t)
    }
}
