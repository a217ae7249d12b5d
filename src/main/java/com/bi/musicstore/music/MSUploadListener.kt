package com.bi.musicstore.music

/**
 * Follows the upload of a music file; isCancel is asked as the upload goes on.
 */
interface MSUploadListener {
    fun isCancel(): Boolean

    fun onProgress(progress: Float)

    fun onSuccess(filepath: String, url: String)

    fun onFailed(code: Int, message: String?, throwable: Throwable?)
}
