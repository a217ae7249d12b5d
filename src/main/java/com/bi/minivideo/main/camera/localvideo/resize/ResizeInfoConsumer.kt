/*
 * Passes the mapped ResizeMediaInfo list to the callback on success; when the callback is null,
 * the result is dropped.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import io.reactivex.functions.Consumer

class ResizeInfoConsumer(private val task : GetResizeInfoTask.OnGetResizeInfoTask?) : Consumer<ArrayList<ResizeMediaInfo>> {

    override fun accept(list: ArrayList<ResizeMediaInfo>) {
        task?.onFinish(list)
    }
}
