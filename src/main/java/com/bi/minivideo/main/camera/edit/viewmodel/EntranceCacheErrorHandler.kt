package com.bi.minivideo.main.camera.edit.viewmodel

import com.yy.mobile.util.log.MLog
import io.reactivex.functions.Consumer

/**
 * 캐시된 entrance 조회 결과가 실패일 경우의 handler
 */
internal class EntranceCacheErrorHandler<T> : Consumer<Throwable> {

    /**
     * 캐시된 entrance 조회가 실패한 경우 예외 로그를 남긴다.
     */
    override fun accept(throwable: Throwable) {
        // Only logs the failure. entranceData is left unchanged.
        MLog.error("VideoEditViewModel", "Load Cache Entrance Data Failed!", throwable)
    }
}
