/*
 * First stage of the video pipeline. It gathers the cover, dimensions and duration through
 * UploadTaskHelper, computes the MD5 and the combined video-plus-cover size, and stores them on
 * params for the upload, mapper and progress stages.
 */
package com.duowan.bi.utils

import com.yy.bi.videoeditor.utils.FileUtils2
import io.reactivex.functions.Function

//获取视频元数据
//封面文件/md5/宽/高/时长
internal class VideoMetaFunction(private val params: VideoUploadParams) : Function<VideoUploadParams, VideoUploadParams> {
    override fun apply(t: VideoUploadParams): VideoUploadParams {
        //1.提取所需参数
        val statInfo = UploadTaskHelper.getVideoMetadata(params.file)
        // Throwing here ends the pipeline through VideoErrorConsumer; VideoUploadFunction needs
        // the cover and cannot run without it.
        statInfo.cover ?: throw IllegalStateException("获取视频封面失败")
        params.cover = statInfo.cover
        val totalFileSize = (params.cover?.length()
                ?: 0L) + params.file.length()//视频和封面的总大小
        params.result = VideoUploadResult(duration = statInfo.duration, width = statInfo.width, height = statInfo.height,
                md5 = FileUtils2.getFileMD5(params.file), size = totalFileSize)
        return t
    }
}
