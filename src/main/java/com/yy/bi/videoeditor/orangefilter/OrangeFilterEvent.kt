package com.yy.bi.videoeditor.orangefilter

import org.json.JSONObject

/**
 * A message sent to the camera effect: the effect was loaded, recording started or finished.
 */
class OrangeFilterEvent(var event: Int = EVENT_EFFECT_LOADED) {

    fun json(): String = JSONObject().put("event", event).put("timestamp", System.currentTimeMillis()).toString()

    companion object {
        const val EVENT_EFFECT_LOADED = 1
        const val EVENT_RECORD_START = 2
        const val EVENT_RECORD_FINISH = 3
    }
}
