/*
 * Runs on the io thread inside the GetResizeInfoTask pipeline. It builds one ResizeMediaInfo per
 * input item in the same order, tags each with the draft id and carries over the path and clip
 * info.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import io.reactivex.functions.Function

/**
 * 把LocalInfo装换为ResizeMediaInfo;
 *
 * */
class ResizeInfoMapper(private val draftId: Long) : Function<List<LocalInfo>, ArrayList<ResizeMediaInfo>> {
    override fun apply(it: List<LocalInfo>): ArrayList<ResizeMediaInfo> {
        val list = ArrayList<ResizeMediaInfo>()
        it.forEach { t: LocalInfo ->
            val mediaInfo =  ResizeMediaInfo(draftId)
            // Type 1 maps to mediaType 1; any other value maps to 2.
            if (t.type == 1){
                mediaInfo.mediaType = 1
            }else{
                mediaInfo.mediaType = 2
            }
            mediaInfo.originalPath = t.path
            mediaInfo.multiClipVideoInfo = t.clipInfo
            list.add(mediaInfo)
        }

        return list
    }
}
