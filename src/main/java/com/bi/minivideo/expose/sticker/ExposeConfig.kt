/*
 * Holds one process-wide source-from value that falls back to "99" whenever null is set.
 */
package com.bi.minivideo.expose.sticker

object ExposeConfig {
    private var sourceFrom: String = "99"

    fun requireSourceFrom(): String = sourceFrom
    fun requireStickers(stickers:String) {

    }
    fun setSourceFrom(sourceFrom: String?) {
        ExposeConfig.sourceFrom = sourceFrom ?: "99"
    }
}
