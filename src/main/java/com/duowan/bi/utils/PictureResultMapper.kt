/*
 * Sits between the upload and the consumer. On the completing result it adds the remote url to the
 * metadata from PictureMetaFunction and serializes that metadata into resultStr. Every result
 * passes through unchanged.
 */
package com.duowan.bi.utils

import com.google.gson.GsonBuilder
import com.dralavo.storage.upload.core.UploadResult
import io.reactivex.functions.Function

//上传图片文件的处理回调
//记录图片上传的回执
internal class PictureResultMapper(private val params: PictureUploadParams) : Function<UploadResult, UploadResult> {
    override fun apply(uploadResult: UploadResult): UploadResult {
        if (uploadResult.complete) { //标记图片上传的回执状态
            params.result?.let { result ->
                result.pic = uploadResult.url
                params.resultStr = GsonBuilder().disableHtmlEscaping().create().toJson(result)
            }
        }
        return uploadResult
    }

}
