package com.yy.bi.videoeditor.cropper

import com.ycloud.api.process.IMediaListener
import io.reactivex.ObservableEmitter
import tv.athena.klog.api.KLog
import tv.athena.util.common.FileUtils

private const val TAG = "SmartClipVideoTask"

/**
 * Ends an image clip. On success it deletes the scaled copy it rendered from (never the picked
 * picture itself) and emits the clip.
 * Progress and extra info are ignored.
 */
class ImageToVideoListener(
  val emitter: ObservableEmitter<ClipInfo>,
  val imagePath: String,
  val clip: ClipInfo
) : IMediaListener {
  override fun onEnd() {
    KLog.info(TAG, "image to video finish.")
    if (imagePath != clip.mediaInfo.path) FileUtils.delete(imagePath)
    emitter.onNext(clip)
    emitter.onComplete()

  }

  override fun onProgress(progress: Float) {
  }

  override fun onExtraInfo(code: Int, message: String?) {
  }

  override fun onError(code: Int, message: String?) {
    KLog.info(TAG, "image to video failure. p0 = $code, p1 = $message")
    emitter.onError(Throwable(message))
    emitter.onComplete()
  }
}
