package com.bi.minivideo.expose.publish

import com.bi.minivideo.expose.ICallback

/**
 * The point of the progress bar (0..100) that a publish level lets it run to; -1 stops it (failure).
 */
object LevelMapper {
    fun map(level: Int): Int = when (level) {
        ICallback.STATUS_START -> 80
        ICallback.STATUS_UPLOAD_FINISH -> 90
        ICallback.STATUS_VIDEOINFO_UPLOAD -> 95
        ICallback.STATUS_PUBLISH_FINISH -> 100
        ICallback.STATUS_ERROR, 39 -> -1
        else -> 0
    }
}
