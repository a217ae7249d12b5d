/*
 * Turns media processing callbacks into Observable events: progress becomes onNext, end completes
 * the stream, an error fails it with the message, and extra info is ignored.
 */
package com.bi.minivideo.musicphotoalbum

import com.ycloud.api.process.IMediaListener
import io.reactivex.ObservableEmitter

class ExportProgressListener internal constructor(private val emitter: ObservableEmitter<Int>) : IMediaListener
 {

    override fun onProgress(progress: Float) {
        // toInt drops the fraction, so 42.9 is sent as 42.
        emitter.onNext(progress.toInt())
    }

    override fun onEnd() {
        emitter.onComplete()
    }

    override fun onError(errorType: Int, error: String) {
        emitter.onError(Exception(error))
    }

    override fun onExtraInfo(extraInfoType: Int, errMsg: String) = Unit
}
