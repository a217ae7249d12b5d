/*
 * Counts down a CountDownLatch when a media operation ends or fails, so a waiting thread wakes
 * either way.
 */
package com.duowan.bi.utils

import com.ycloud.api.process.IMediaListener
import java.util.concurrent.CountDownLatch

class LatchMediaListener(private val latch: CountDownLatch) : IMediaListener {
    override fun onProgress(v: Float) {}
    override fun onEnd() {
        latch.countDown()
    }

    override fun onExtraInfo(i: Int, s: String?) {}
    override fun onError(i: Int, s: String?) {
        latch.countDown()
    }
}
