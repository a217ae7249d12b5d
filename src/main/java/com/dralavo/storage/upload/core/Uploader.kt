/*
 * Contract for uploading a local path, either as a plain result or as progress items.
 */
package com.dralavo.storage.upload.core

import io.reactivex.Observable

interface Uploader {

    /**
     * 上传文件
     */
    fun uploadFile(path: String): Observable<UploadResult>

    /**
     * 上传文件,带进度
     */
    fun uploadFileWithProgress(path: String): Observable<UploadResult>
}
