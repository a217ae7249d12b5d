/*
 * Runs once per subscription to the Single from requestLocation; the three fields must be set
 * before subscribe. With preferCached it tries the last known fix from network, passive, then GPS,
 * and stops at the first one found. Otherwise it registers an update listener on each of those
 * providers that is enabled. It fails at once when none is enabled; else it schedules a 15-second
 * main-thread timeout that removes the listeners and emits an error.
 */
package com.bi.basesdk.location

import android.location.Location
import android.location.LocationManager
import com.bi.basesdk.location.LocationHelper.LocationException
import com.bi.basesdk.location.LocationHelper.emitLastKnownLocation
import com.bi.basesdk.location.LocationHelper.removeLocationListeners
import com.bi.basesdk.location.LocationHelper.requestLocationUpdates
import com.bi.basesdk.location.LocationHelper.timeoutTask
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask

private const val TAG = "LocationHelper"
/**
 * 15000 ms, i.e. 15 seconds.
 */
private const val DEFAULT_GET_LOCATION_TIMEOUT = 15000L
private const val TYPE_LOCATION_TIMEOUT = 13
private const val TYPE_LOCATION_INFO_ERROR = 14

/**
 * 请求定位：可优先使用缓存的定位，否则注册定位监听并设置超时
 */
internal class RequestLocationSubscriber : SingleOnSubscribe<Location> {

    lateinit var locationManager: LocationManager
    lateinit var providers: MutableList<String>
    var preferCached: Boolean = false

    override fun subscribe(emitter: SingleEmitter<Location>) {
        if (preferCached) {
            arrayOf(LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER, LocationManager.GPS_PROVIDER).forEach {
                // Returning here skips listener registration and the timeout entirely.
                if (emitLastKnownLocation(locationManager, emitter, it, providers)) return
            }
        }
        val needLocation0 = requestLocationUpdates(locationManager, emitter, LocationManager.NETWORK_PROVIDER, providers)
        val needLocation1 = requestLocationUpdates(locationManager, emitter, LocationManager.PASSIVE_PROVIDER, providers)
        val needLocation2 = requestLocationUpdates(locationManager, emitter, LocationManager.GPS_PROVIDER, providers)
        // All three calls run before combining, so every enabled provider gets a listener; writing
        // the calls inside `||` would short-circuit and skip the later providers.
        val needLocation = needLocation0 || needLocation1 || needLocation2

        // 没有 provider，请求错误了
        if (!needLocation) {
            // 直接 emit 错误
            emitter.onError(LocationException(TYPE_LOCATION_INFO_ERROR, "location timeout"))
            // No listeners were registered on this path, so no timeout is scheduled.
            return
        }

        // 设置超时消息
        timeoutTask = tv.athena.util.taskexecutor.TaskExecutor.task {
            KLog.error(TAG, "requestLocation timeout $DEFAULT_GET_LOCATION_TIMEOUT")

            // 移除定位监听
            removeLocationListeners(locationManager)

            // 超时消息
            if (!emitter.isDisposed) {
                // Sent only while the subscriber is still attached, with type 13 to tell a timeout
                // apart from the no-provider error (14).
                emitter.onError(LocationException(TYPE_LOCATION_TIMEOUT, "location timeout"))
            }
        }.runOn(CoroutinesTask.MAIN)
            .runDelay(DEFAULT_GET_LOCATION_TIMEOUT)
    }

}
