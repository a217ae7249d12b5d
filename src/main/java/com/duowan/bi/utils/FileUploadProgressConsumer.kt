/*
 * Turns each UploadResult from a generic upload into listener callbacks. The shared progressStart
 * flag makes the first emission produce onLoadingStarted. If that first emission is already
 * complete, it also produces onLoadingComplete with the remote url. Every later emission reports
 * either completion or a whole-number percentage of bytes sent.
 */
package com.duowan.bi.utils

import com.dralavo.storage.upload.core.UploadResult
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicBoolean

//进度更新
//第一次更新的通知上传的文件路径
//最后更新带上上传后的资源路径
internal class FileUploadProgressConsumer(private val params: UploadParams, private val progressStart: AtomicBoolean) : Consumer<UploadResult> {
    override fun accept(uploadResult: UploadResult) {
        params.listener?.apply {
            //第一次更新的通知上传的文件路径
            if (progressStart.get()) {
                // The flag is cleared before any callback runs, so only the first emission can
                // take this branch.
                progressStart.set(false)
                onLoadingStarted(uploadResult.filePath)
                if (uploadResult.complete) //快速上传完成一次性通知
                    onLoadingComplete(uploadResult.filePath, uploadResult.url)
            } else if (uploadResult.complete) { //最后更新带上上传后的资源路径
                onLoadingComplete(uploadResult.filePath, uploadResult.url)
            } else
                onLoadingProgressUpdate(uploadResult.filePath, (uploadResult.currSize * 100.0f / uploadResult.totalSize).toInt())
        }
    }

}
