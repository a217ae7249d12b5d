package com.bi.minivideo.musicphotoalbum

import android.graphics.Bitmap
import com.ycloud.api.common.IBaseVideoScreenShot
import io.reactivex.SingleEmitter

internal class ScreenShotListener internal constructor(private val emitter: SingleEmitter<Bitmap>) :
    IBaseVideoScreenShot {

    /**
     * Completes the Single with the first shot; the emitter ignores any later calls.
     */
    override fun videoScreenShot(bitmap: Bitmap?) {
        // A missing shot fails the Single, as RxJava does for a null value.
        bitmap?.let { emitter.onSuccess(it) } ?: emitter.onError(NullPointerException("onSuccess called with null."))
    }
}
