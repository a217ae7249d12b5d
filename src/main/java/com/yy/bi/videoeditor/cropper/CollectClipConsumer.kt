/*
 * Adds each finished clip to the shared result list, then releases the latch that clipAll awaits
 * before it cuts the next clip.
 */
package com.yy.bi.videoeditor.cropper

import io.reactivex.functions.Consumer
import java.util.concurrent.CountDownLatch

internal class CollectClipConsumer(
  val clipResult: ArrayList<ClipInfo>,
  val countDownLatch: CountDownLatch
) : Consumer<ClipInfo> {
  override fun accept(clipInfo: ClipInfo) {
    clipResult.add(clipInfo)
    countDownLatch.countDown()
  }
}
