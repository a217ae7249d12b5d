/*
 * Publishes a loaded entrance list to the view model's entranceItems LiveData and logs how many
 * items it holds.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem
import com.yy.mobile.util.log.MLog
import io.reactivex.functions.Consumer

/**
 * 캐시된 entrance 조회 결과가 성공일 경우의 handler
 */
internal class EntranceCacheSuccessHandler<T> : Consumer<ArrayList<EntranceItem>> {

    /**
     * Must be assigned before accept runs, or the lateinit access throws.
     */
    internal lateinit var viewModel: VideoEditViewModel

    /**
     * entrance 데이터를 Model에 전달한다.
     */
    override fun accept(entranceItemList: ArrayList<EntranceItem>) {
        // postValue allows this to run off the main thread.
        viewModel.entranceItems.postValue(entranceItemList)
        MLog.info("VideoEditViewModel", "Load Cache Entrance Data Success: %s", entranceItemList.size)
    }
}
