/*
 * The picture pipeline's flatMap stage. It replaces the single params item with the uploader's
 * progress stream for the same file, so every later stage receives UploadResult emissions.
 */
package com.duowan.bi.utils

import com.dralavo.storage.upload.aliyun.AliyunUploader
import com.dralavo.storage.upload.core.UploadResult
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

//上传图片
internal class PictureUploadFunction(private val params: PictureUploadParams) : Function<PictureUploadParams, ObservableSource<out UploadResult>> {
    override fun apply(t: PictureUploadParams): ObservableSource<out UploadResult> {
        return AliyunUploader.uploadFileWithProgress(params.file.absolutePath)
    }
}
