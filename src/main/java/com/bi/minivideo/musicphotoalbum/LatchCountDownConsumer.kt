package com.bi.minivideo.musicphotoalbum

import io.reactivex.functions.Consumer
import java.util.concurrent.CountDownLatch

/**
 * Counts the latch down for any boolean it gets and ignores the value itself.
 */
internal class LatchCountDownConsumer internal constructor(private val latch: CountDownLatch) :
    Consumer<Boolean> {

    override fun accept(b: Boolean) {
        latch.countDown()
    }
}
