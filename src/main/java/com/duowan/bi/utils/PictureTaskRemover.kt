/*
 * Runs as the picture pipeline's doFinally step and removes its entry from the in-progress task
 * map.
 */
package com.duowan.bi.utils

import io.reactivex.functions.Action

//任务结束移除对应的任务记录
internal class PictureTaskRemover(private val params: PictureUploadParams) : Action {
    override fun run() {
        UploadTaskHelper.uploadTaskMap.remove(params.file.absolutePath)
    }
}
