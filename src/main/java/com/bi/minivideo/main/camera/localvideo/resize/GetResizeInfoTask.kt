/*
 * Builds ResizeMediaInfo entries for a list of LocalInfo items off the main thread and hands them
 * to a callback. An empty list is answered at once, on the caller's thread, with an empty result.
 * Otherwise ResizeInfoMapper does the conversion, and ResizeInfoConsumer or ErrorConsumer delivers
 * the list or an empty list.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object GetResizeInfoTask {
    private fun createResizeObservable(info: LocalInfo, draftId: Long) : Observable<ResizeMediaInfo> {
        return Observable.create(ResizeInfoSubscriber(draftId, info))
    }

    /**
     * @param draftId 草稿id
     */
    fun getResizeInfo(infoList : List<LocalInfo>, draftId: Long, task: OnGetResizeInfoTask?){
         if (infoList.isEmpty()) {
             task?.onFinish(ArrayList())
             return
         }

        // The mapping runs on the io scheduler, and both the success and the error callbacks run
        // on the main thread.
        Observable.just(infoList)
                .map(ResizeInfoMapper(draftId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResizeInfoConsumer(task), ErrorConsumer(task))
    }

    interface OnGetResizeInfoTask{
        fun onFinish(resizeMediaInfoList : ArrayList<ResizeMediaInfo>)
    }
}
