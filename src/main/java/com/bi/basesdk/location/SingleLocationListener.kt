/*
 * Listener for one fix: the first non-null location is passed to cacheLocation and emitted as the
 * Single's success. Then every registered listener is removed and the timeout is cancelled, so the
 * first provider to report ends the whole request.
 */
package com.bi.basesdk.location

import android.location.Location
import android.location.LocationManager
import com.bi.basesdk.location.LocationHelper.LoggingLocationListener
import com.bi.basesdk.location.LocationHelper.cacheLocation
import com.bi.basesdk.location.LocationHelper.removeLocationListeners
import io.reactivex.SingleEmitter

/**
 * 单次 Location Callback
 *
 */
internal class SingleLocationListener(private val emitter: SingleEmitter<Location>,
                                      private val manager: LocationManager) : LoggingLocationListener() {

    override fun onLocationChanged(location: Location?) {
        // The parent implementation only logs the location.
        super.onLocationChanged(location)

        // 定位信息
        location?.let {
            // 缓存定位到缓存中
            cacheLocation(it)

            // 回调成功
            emitter.onSuccess(it)

            // 移除所有 Location 监听
            removeLocationListeners(manager)
        }
    }
}
