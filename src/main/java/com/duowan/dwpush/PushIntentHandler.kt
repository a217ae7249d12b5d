package com.duowan.dwpush

import android.content.Intent

/**
 * Looks at the intent that opened the main screen for a push payload (the push service and id a
 * notification carries) and logs the opened push; intents without one are left alone.
 */
object PushIntentHandler {

    @JvmStatic
    fun handle(intent: Intent?) {
        if (intent == null || !intent.hasExtra("push_srv")) {
            return
        }
        PushLogger.log("push opened: srv=" + intent.getIntExtra("push_srv", -1) + " id=" + intent.getIntExtra("push_id", -1)
                + " url=" + intent.getStringExtra("url"))
    }
}
