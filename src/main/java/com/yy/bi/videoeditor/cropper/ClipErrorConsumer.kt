/*
 * Logs a failed clip and counts down the latch, so the clipAll loop waiting on it goes on to the
 * next template slot.
 */
package com.yy.bi.videoeditor.cropper

import io.reactivex.functions.Consumer
import java.util.concurrent.CountDownLatch
import tv.athena.klog.api.KLog

private const val TAG = "SmartClipVideoTask"

internal class ClipErrorConsumer(
  val countDownLatch: CountDownLatch
) : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {
    KLog.error(TAG, "clip fail", throwable.localizedMessage)
    countDownLatch.countDown()
  }
}
