package com.dralavo.storage.upload.core

import io.reactivex.e_2

/**
 * Uploads a local file by path. The progress variant also reports partial sizes.
 */
interface Uploader {

    /**
     * 上传文件
     */
    fun uploadFile(path: String): e_2<UploadResult>

    /**
     * 上传文件,带进度
     */
    fun uploadFileWithProgress(path: String): e_2<UploadResult>
}
