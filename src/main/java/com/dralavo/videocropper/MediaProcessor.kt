package com.dralavo.videocropper

import com.ycloud.mediarecord.MediaBase

/**
 * Runs the ffmpeg commands of MyVideoCropper one after another on the calling thread; after
 * cancel, commands still to come are skipped.
 */
class MediaProcessor : MediaBase() {

    @Volatile
    private var cancelled = false

    fun execute(command: String) {
        if (!cancelled) {
            executeCmd(command)
        }
    }

    fun cancel() {
        cancelled = true
    }
}
