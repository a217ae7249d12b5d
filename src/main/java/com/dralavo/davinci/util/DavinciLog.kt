/*
 * Every call asks DavinciComponents.Provider for the host log at that moment, so a log set later
 * takes over at once, and falls back to logcat while there is none.
 */
package com.dralavo.davinci.util

import android.util.Log
import com.dralavo.davinci.editor.DavinciComponents

/**
 * The editor's log: goes to the host's IDavinciLog (DavinciOption.davinciLog), or to logcat while
 * no option is set.
 */
class DavinciLog private constructor() {

    companion object {
        @JvmStatic
        val instance: DavinciLog = DavinciLog()
    }

    fun info(tag: String, msg: String) = log(Log.INFO, tag, msg)

    fun error(tag: String, msg: String) = log(Log.ERROR, tag, msg)

    fun error(tag: String, msg: String, throwable: Throwable) {
        log(Log.ERROR, tag, msg)
        // With a host log, the throwable goes to its logException after the message; otherwise
        // logcat gets the message again with the stack trace.
        DavinciComponents.Provider.provideDavinciLog()?.logException(throwable) ?: Log.e(tag, msg, throwable)
    }

    private fun log(priority: Int, tag: String, msg: String) {
        val log = DavinciComponents.Provider.provideDavinciLog()
        if (log != null) {
            log.log(priority, tag, msg)
        } else {
            Log.println(priority, tag, msg)
        }
    }
}
