package com.duowan.dwpush

import android.util.Log

/**
 * The push module's log, under the tag "DWPush".
 */
object PushLogger {

    @JvmStatic
    fun log(msg: Any?) {
        Log.i("DWPush", msg.toString())
    }
}
