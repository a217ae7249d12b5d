/*
 * First stage of the picture pipeline. It reads the image's width and height from the file header
 * without decoding pixels, computes the file's MD5, and stores all three in params.result for
 * PictureResultMapper.
 */
package com.duowan.bi.utils

import android.graphics.BitmapFactory
import com.yy.bi.videoeditor.utils.FileUtils2
import io.reactivex.functions.Function

//获取图片文件元数据
//md5/宽/高
internal class PictureMetaFunction(private val params: PictureUploadParams) : Function<PictureUploadParams, PictureUploadParams> {
    override fun apply(t: PictureUploadParams): PictureUploadParams {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(params.file.absolutePath, options)

        val width = options.outWidth
        val height = options.outHeight
        val md5 = FileUtils2.getFileMD5(params.file)

        params.result = PictureUploadResult(width, height, md5)
        // The work is done on the captured params, not on t. t is passed through unchanged, and
        // startPictureUpload supplies the same object for both.
        return t
    }
}
