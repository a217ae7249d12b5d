/*
 * Turns each UploadResult from a picture upload into listener callbacks. Unlike the generic
 * consumer, completion reports params.resultStr, the JSON that PictureResultMapper builds from the
 * size, MD5 and remote url, or an empty string if none was built. The shared progressStart flag
 * makes onLoadingStarted fire only on the first emission, which may also be the completing one.
 */
package com.duowan.bi.utils

import com.dralavo.storage.upload.core.UploadResult
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicBoolean

//进度更新
//第一次更新的通知上传的文件路径
//最后更新带上上传后的资源路径
internal class PictureProgressConsumer(private val params: PictureUploadParams, private val progressStart: AtomicBoolean) : Consumer<UploadResult> {
    override fun accept(uploadResult: UploadResult) {
        params.listener?.apply {
            //第一次更新的通知上传的文件路径
            if (progressStart.get()) {
                progressStart.set(false)
                onLoadingStarted(uploadResult.filePath)
                if (uploadResult.complete) //快速上传完成回调
                    onLoadingComplete(uploadResult.filePath, params.resultStr ?: "")
            } else if (uploadResult.complete) { //最后更新带上上传后的资源路径
                onLoadingComplete(uploadResult.filePath, params.resultStr ?: "")
            } else
                onLoadingProgressUpdate(uploadResult.filePath, (uploadResult.currSize * 100.0f / uploadResult.totalSize).toInt())
        }
    }

}
