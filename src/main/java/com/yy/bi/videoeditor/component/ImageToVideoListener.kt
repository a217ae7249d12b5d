/*
 * Receives media-processing callbacks and hands the outcome back to InputOpenCameraHandler on the
 * main thread, where it frees the handler's converter and either continues the chain or reports an
 * error. handler, component and listener must be assigned before any callback fires.
 */
package com.yy.bi.videoeditor.component

import com.ycloud.api.process.IMediaListener
import com.yy.bi.videoeditor.VideoEditException

/**
 * 图片转视频的结果监听
 */
class ImageToVideoListener : IMediaListener {

  lateinit var handler: InputOpenCameraHandler

  lateinit var component: InputOpenCameraComponent

  lateinit var listener: OnHandleListener

  override fun onEnd() {
    handler.mainHandler.post {
      handler.converter?.release()
      handler.converter = null

      handler.handleOrNext(component, listener)
    }
  }

  override fun onError(errorCode: Int, errorMsg: String) {
    handler.mainHandler.post {
      // The message reads converter.lastCommand before the release below sets converter to null.
      listener.onError(component, VideoEditException("视频转gif失败($errorCode)," + errorMsg,
          "failed to convert image to video:" + handler.converter?.lastCommand))
      handler.converter?.release()
      handler.converter = null
    }
  }

  override fun onProgress(progress: Float) {
  }

  override fun onExtraInfo(extraInfoType: Int, errMsg: String) {
  }
}
