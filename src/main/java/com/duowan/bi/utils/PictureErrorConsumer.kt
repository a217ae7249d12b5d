/*
 * Forwards a picture upload error to the listener with the file's absolute path and the exception
 * message, or a fallback text.
 */
package com.duowan.bi.utils

import io.reactivex.functions.Consumer

internal class PictureErrorConsumer(private val params: PictureUploadParams) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        params.listener?.apply {
            onLoadingFailed(params.file.absolutePath, e.message ?: "未知异常")
        }
    }
}
