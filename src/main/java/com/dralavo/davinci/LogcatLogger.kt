/*
 * Writes messages to logcat at the given priority and prints the stack trace of each throwable.
 */
package com.dralavo.davinci

import android.util.Log

class LogcatLogger : IDavinciLog {
    override fun log(priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
    }

    override fun logException(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
