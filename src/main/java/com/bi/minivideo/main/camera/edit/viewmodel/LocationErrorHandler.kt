package com.bi.minivideo.main.camera.edit.viewmodel

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

/**
 * 위치 정보 조회 예외 처리 handler
 */
internal class LocationErrorHandler<T> : Consumer<Throwable> {
    /**
     * 위치 정보 조회시 예외처리를 담당한다.
     */
    override fun accept(throwable: Throwable) {
        // Logs only cause and message, so either may print as "null".
        KLog.error("VideoEditViewModel", "requestLocation error, cause=" + throwable.cause + ", message=" + throwable.message)
    }
}
