package com.duowan.dwpush

import android.content.Context

/**
 * Push helpers for the app's screens.
 */
object DWPushUtil {

    /**
     * A push notification was opened and its link shown. No push service is connected, so it is only logged.
     */
    @JvmStatic
    fun onPushOpened(context: Context) {
        PushLogger.log("push link opened in " + context.javaClass.simpleName)
    }
}
