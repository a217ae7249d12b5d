package com.bi.minivideo.musicphotoalbum

import io.reactivex.functions.Consumer
import java.util.concurrent.CountDownLatch
import tv.athena.klog.api.KLog

/**
 * Logs the error and counts the latch down, so a thread waiting on it resumes even when the work
 * it waited for failed.
 */
internal class LatchErrorConsumer internal constructor(private val latch: CountDownLatch) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        KLog.error("MusicPhotoAlbumEditActivity", "error $throwable")
        latch.countDown()
    }
}
