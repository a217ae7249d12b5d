/*
 * Connects the media processor's callbacks to a CountDownLatch: both the end and the error
 * callback release the latch, so a waiting thread resumes, while progress and extra info are
 * ignored.
 */
package com.duowan.bi.utils

import com.ycloud.api.process.IMediaListener
import java.util.concurrent.CountDownLatch

class FrameCaptureListener(private val latch: CountDownLatch) : IMediaListener {
    override fun onProgress(progress: Float) {
    }

    override fun onExtraInfo(extraType: Int, arg: String?) {
    }

    override fun onEnd() {
        latch.countDown()
    }

    override fun onError(errorCode: Int, msg: String?) {
        latch.countDown()
    }
}
