/*
 * Serializable holder of an index, a state, three string lists, a duration array and replaceIndex,
 * which starts at -1, the same value as IDLE_INDEX.
 */
package com.bi.baseapi.media

import java.io.Serializable

class EffectRecordData : Serializable{
    var index: Int = 0
    var state: Int = 0
    var firstFrameList: ArrayList<String>? = null
    var videoList: ArrayList<String>? = null
    var shadowList: ArrayList<String>? = null
    var durationList: FloatArray? = null
    var replaceIndex: Int = -1
    companion object {
        const val IDLE_INDEX = -1
    }
}
