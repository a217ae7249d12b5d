/*
 * Takes the result of trimming an effect's background video. It either swaps the trimmed file in
 * and continues with the effect, or restores the backup and fails the clip's stream.
 */
package com.yy.bi.videoeditor.cropper

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog
import tv.athena.util.common.FileUtils

private const val TAG = "SmartClipVideoTask"

internal class ClipBackgroundConsumer(
  private val backgroundPath: String,
  private val outputPath: String,
  private val task: SmartClipVideoTask,
  private val clip: ClipInfo,
  val emitter: ObservableEmitter<ClipInfo>
) : Consumer<Boolean> {
  override fun accept(aBoolean: Boolean) {
    KLog.info(TAG, "clip background video : " + aBoolean)
    if (aBoolean) {
      // The old background is deleted first so that the trimmed output can be moved onto its path.
      FileUtils.delete(backgroundPath)
      FileUtils.move(outputPath, backgroundPath)
      task.addEffectToVideo(clip, emitter)
    } else {
      task.restoreBackground(clip)
      emitter.onError(Throwable("clip fail"))
      emitter.onComplete()
    }
  }


}
