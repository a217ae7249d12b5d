/*
 * Emits a single ResizeMediaInfo built from one LocalInfo when subscribed. It uses the same type
 * rule as ResizeInfoMapper but sets no clip info. It calls onNext only and never onComplete, so
 * the observable stays open after the item.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ResizeInfoSubscriber(private val draftId:Long, private val info: LocalInfo) : ObservableOnSubscribe<ResizeMediaInfo> {
    override fun subscribe(it: ObservableEmitter<ResizeMediaInfo>) {
        val mediaInfo = ResizeMediaInfo(draftId)
        if (info.type == 1){
            mediaInfo.mediaType = 1
        }else{
            mediaInfo.mediaType = 2
        }
        mediaInfo.originalPath = info.path
        it.onNext(mediaInfo)
    }

}
