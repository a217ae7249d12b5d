package com.bi.minivideo.musicphotoalbum

import com.ycloud.api.process.IMediaListener
import io.reactivex.ObservableEmitter

class ExportProgressListener internal constructor(private val emitter: ObservableEmitter<Int>) : IMediaListener
 {

    // The fraction is truncated, so 42.9 is reported as 42.
    override fun onProgress(v: Float) {
        emitter.onNext(v.toInt())
    }

    override fun onEnd() {
        emitter.onComplete()
    }

    // The error code is dropped; only the message reaches subscribers.
    override fun onError(i: Int, s: String) {
        emitter.onError(Exception(s))
    }

    override fun onExtraInfo(i: Int, errMsg: String) = Unit
}
