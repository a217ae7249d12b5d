/*
 * Turns any error from the resize-info stream into an empty list for the callback, so a failure
 * still ends in onFinish when a callback is set.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import io.reactivex.functions.Consumer

class ErrorConsumer(private val task:GetResizeInfoTask.OnGetResizeInfoTask?) : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        task?.onFinish(ArrayList<ResizeMediaInfo>())
    }

}
