/*
 * Hands a boolean result back to a thread that is waiting on a latch.
 */
package com.bi.minivideo.musicphotoalbum

import io.reactivex.functions.Consumer
import java.util.concurrent.CountDownLatch

internal class BooleanLatchConsumer internal constructor(
    private val flags: BooleanArray,
    private val latch: CountDownLatch
) : Consumer<Boolean> {

    override fun accept(b: Boolean) {
        // The value is written before countDown, so the waiter sees it after await returns.
        flags[0] = b
        latch.countDown()
    }
}
