/*
 * Runs on every merged emission but records only completing ones. The cover's url, with width and
 * height appended as query parameters, becomes pic and custom_cover; the video's url becomes
 * video. Once both are present, it serializes params.result into resultStr and sets
 * progressFinish, which the consumer checks on the same emission.
 */
package com.duowan.bi.utils

import com.google.gson.GsonBuilder
import com.dralavo.storage.upload.core.UploadResult
import io.reactivex.functions.Function
import java.util.concurrent.atomic.AtomicBoolean

//上传视频文件的处理回调
//记录封面和视频的上传回执
internal class VideoResultMapper(private val params: VideoUploadParams, private val progressFinish: AtomicBoolean) : Function<UploadResult, UploadResult> {
    override fun apply(uploadResult: UploadResult): UploadResult {
        if (uploadResult.complete) { //上传完成
            if (uploadResult.filePath == params.cover?.absolutePath) { //封面回执
                // For example, a url U with width 720 and height 1280 gives U?w=720&h=1280;
                // missing metadata gives 0 for both.
                params.result?.pic = "${uploadResult.url}?w=${params.result?.width
                        ?: 0}&h=${params.result?.height ?: 0}"
                params.result?.custom_cover = params.result?.pic ?: ""
            } else if (uploadResult.filePath == params.file.absolutePath) { //视频回执
                params.result?.video = uploadResult.url
            }
            //上传两个父任务都成功，总任务才算成功
            if (!params.result?.video.isNullOrEmpty() && !params.result?.pic.isNullOrEmpty()) {
                // HTML escaping is turned off, so characters such as = and & in the urls stay
                // literal in the JSON.
                params.resultStr = GsonBuilder().disableHtmlEscaping().create().toJson(params.result)
                progressFinish.set(true)
            }
        }
        return uploadResult
    }

}
