/*
 * Combines progress from the video and cover uploads into one stream of listener callbacks, always
 * reported under the video's path. The first emission produces onLoadingStarted. After
 * VideoResultMapper sets progressFinish, the next emission reports completion with
 * params.resultStr. Otherwise each result updates the byte count of whichever file it came from,
 * and the sum over the combined size becomes a percentage.
 */
package com.duowan.bi.utils

import com.dralavo.storage.upload.core.UploadResult
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min

//进度更新
//第一次更新的通知上传的文件路径
//最后更新带上上传后的资源路径
internal class VideoProgressConsumer(private val params: VideoUploadParams,
                                     private val progressStart: AtomicBoolean,
                                     private val progressFinish: AtomicBoolean,
                                     private val coverProgress: AtomicLong,
                                     private val videoProgress: AtomicLong) : Consumer<UploadResult> {
    override fun accept(uploadResult: UploadResult) {
        params.listener?.apply {
            //让第一次更新的通知上传的文件路径
            when {
                progressStart.get() -> {
                    progressStart.set(false)
                    onLoadingStarted(params.file.absolutePath)
                    if (progressFinish.get()) //快速上传完成一次性通知
                        onLoadingComplete(params.file.absolutePath, params.resultStr ?: "")
                }
                progressFinish.get() ->  //最后更新带上上传后的资源路径
                    onLoadingComplete(params.file.absolutePath, params.resultStr ?: "")
                else -> {
                    // Results are matched by path, so a result for any other file leaves both
                    // counters unchanged.
                    if (uploadResult.filePath == params.cover?.absolutePath) {
                        coverProgress.set(uploadResult.currSize)
                    } else if (uploadResult.filePath == params.file.absolutePath) {
                        videoProgress.set(uploadResult.currSize)
                    }

                    // Falls back to the video's length alone if the metadata stage never set a
                    // size.
                    val totalFileSize = params.result?.size ?: params.file.length()//视频和封面的总大小
                    // The sum is capped at the total so the percentage never exceeds 100. For
                    // example, a cover at 50000 plus a video at 700000 out of 1000000 gives 75.
                    val currentTotalSize = min(coverProgress.get() + videoProgress.get(), totalFileSize)
                    onLoadingProgressUpdate(params.file.absolutePath, (currentTotalSize * 100.0f / totalFileSize).toInt())
                }
            }
        }
    }
}
