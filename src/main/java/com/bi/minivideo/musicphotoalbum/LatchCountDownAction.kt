package com.bi.minivideo.musicphotoalbum

import io.reactivex.functions.Action
import java.util.concurrent.CountDownLatch

/**
 * Counts the shared latch down when run, and releases the waiters once it reaches zero.
 */
internal class LatchCountDownAction internal constructor(private val latch: CountDownLatch) : Action {

    override fun run() {
        latch.countDown()
    }
}
