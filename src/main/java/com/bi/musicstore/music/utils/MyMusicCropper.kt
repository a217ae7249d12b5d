package com.bi.musicstore.music.utils

import com.ycloud.mediarecord.MediaBase
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Cuts a part of a music file into a new file with ffmpeg, off the calling thread; the listener
 * hears progress, end or error. After cancel a crop not yet started is skipped.
 */
class MyMusicCropper : MediaBase() {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    @Volatile
    private var cancelled = false

    /**
     * @param startS where the part starts, seconds
     * @param durationS how long it is, seconds
     */
    fun startCrop(inputPath: String?, startS: Int, durationS: Int, outputPath: String) {
        val command = String.format(
            Locale.US, "ffmpeg -y -ss %d -t %d -i \"%s\" \"%s\"", startS, durationS, inputPath, outputPath
        )
        executor.execute {
            if (!cancelled) {
                executeCmd(command)
            }
        }
    }

    fun cancel() {
        cancelled = true
    }

    override fun release() {
        executor.shutdownNow()
        super.release()
    }
}
