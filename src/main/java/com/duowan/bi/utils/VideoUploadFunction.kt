/*
 * The video pipeline's flatMap stage. It starts the video upload through the uploader and the
 * cover upload through CoverImageUpload, then merges both progress streams so they run at the same
 * time and interleave. The merged stream completes after both finish and fails as soon as either
 * one fails.
 */
package com.duowan.bi.utils

import com.dralavo.arch.observable.AsyncMultiCallObservable
import com.dralavo.storage.upload.aliyun.AliyunUploader
import com.dralavo.storage.upload.core.UploadResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

//上传视频文件
internal object VideoUploadFunction : Function<VideoUploadParams, ObservableSource<out UploadResult>> {
    override fun apply(t: VideoUploadParams): ObservableSource<out UploadResult> {
        val uploadSource = AliyunUploader.uploadFileWithProgress(t.file.absolutePath)
        // The cover is non-null here because VideoMetaFunction throws earlier when cover
        // extraction fails.
        val coverSource = AsyncMultiCallObservable.create(UploadTaskHelper.CoverImageUpload(t.cover!!.absolutePath))
        return Observable.merge(uploadSource, coverSource)
    }
}
