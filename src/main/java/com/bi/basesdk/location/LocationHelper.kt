/*
 * Produces one location fix as an RxJava Single from the system LocationManager. requestLocation
 * builds a RequestLocationSubscriber with the currently enabled providers, and on subscribe that
 * subscriber calls emitLastKnownLocation and requestLocationUpdates here. Every listener
 * registered is kept in one shared list. removeLocationListeners, run on the first fix or on
 * timeout, unregisters them all and cancels the shared timeoutTask. The file also converts
 * coordinates to whole micro-degrees.
 */
package com.bi.basesdk.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import io.reactivex.Single
import io.reactivex.SingleEmitter
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesJob

private const val TAG = "LocationHelper"

/**
 * 定位帮助类
 */
object LocationHelper {

    /**
     * Every SingleLocationListener registered by requestLocationUpdates; since LocationHelper is a
     * singleton, all pending requests share this list, and one removeLocationListeners call
     * unregisters the listeners of all of them.
     */
    private val listeners = ArrayList<LocationListener>()

    /**
     * 定位超时 task
     */
    internal var timeoutTask: CoroutinesJob? = null

    /**
     * 定位的错误
     *
     * @property [type] 错误类型
     */
    data class LocationException(val type: Int, override val message: String) : RuntimeException(message)

    @VisibleForTesting
    internal fun cacheLocation(location: Location) {
        // TODO: 缓存到缓存中
    }

    @SuppressLint("MissingPermission")
    internal fun emitLastKnownLocation(manager: LocationManager, emitter: SingleEmitter<Location>,
                                       provider: String, providers: MutableList<String>): Boolean {
        KLog.info(TAG, "emitterLocationCache $provider, providers = $providers")
        // The manager is queried only when the provider is in the enabled list; a provider that is
        // not enabled and a null last-known fix both yield false, so the caller moves on to its
        // next provider.
        val lastLastKnownLocation = providers.takeIf { it.contains(provider) }
            ?.let {
                manager.getLastKnownLocation(provider)
            }

        // True only after onSuccess was emitted, which tells the caller to stop without
        // registering listeners.
        return lastLastKnownLocation?.let {
            KLog.info(TAG, "getLastKnownLocation $provider, $it")
            emitter.onSuccess(it)
            true
        } ?: false
    }

    @Suppress
    @SuppressLint("MissingPermission")
    internal fun requestLocationUpdates(manager: LocationManager, emitter: SingleEmitter<Location>,
                                        provider: String, providers: MutableList<String>): Boolean {
        // Returns false without registering when the provider is not enabled, and true once the
        // listener is registered.
        providers.takeIf { it.contains(provider) }
            ?.let {
                KLog.info(TAG, "requestLocationUpdates $provider")
                // The listener is added to listeners before registering so removeLocationListeners
                // can always find it; minTime 0 and minDistance 0 ask for updates as soon as the
                // provider has them.
                return SingleLocationListener(emitter, manager).apply {
                    listeners.add(this)
                    manager.requestLocationUpdates(provider, 0, 0f, this)
                }.let { true }
            }
        return false
    }

    internal fun removeLocationListeners(manager: LocationManager) {
        KLog.info(TAG, "removeLocationListener size = ${listeners.size}")

        listeners.forEach {
            manager.removeUpdates(it)
        }
        // Clearing after removal means a second call, such as the timeout firing after a fix,
        // finds nothing left to remove.
        listeners.clear()

        // Cancelling here keeps the 15-second timeout from running after a fix was already
        // emitted.
        timeoutTask?.cancel()
    }

    /**
     * One location fix from the enabled providers: a last known one first when preferCached, else
     * the first update; fails with a [LocationException] when no provider is enabled or no fix
     * comes in time.
     */
    fun requestLocation(preferCached: Boolean): Single<Location> {
        // Providers are read now, when the Single is built, not when it is subscribed; no listener
        // is registered until subscription.
        val manager = tv.athena.util.RuntimeInfo.sAppContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return Single.create(RequestLocationSubscriber().apply {
            locationManager = manager
            providers = manager.getProviders(true)
            this.preferCached = preferCached
        })
    }

    /**
     * 获取纬度值
     */
    fun getLatitudeMicros(location: Location): Long {
        // Scales to micro-degrees and truncates toward zero, e.g. 31.2304 gives 31230400 and
        // -12.3456789 gives -12345678.
        return (location.latitude * 1e6).toLong()
    }

    /**
     * 获取经度值
     */
    fun getLongitudeMicros(location: Location): Long {
        return (location.longitude * 1e6).toLong()
    }

    @VisibleForTesting
    open class LoggingLocationListener : LocationListener {
        override fun onLocationChanged(location: Location?) {
            KLog.info(TAG, "onLocationChanged $location")
        }

        override fun onProviderEnabled(provider: String?) {
            KLog.info(TAG, "onProviderEnabled provider = $provider")
        }

        override fun onProviderDisabled(provider: String?) {
            KLog.info(TAG, "onProviderDisabled provider = $provider")
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            KLog.info(TAG, "onStatusChanged provider = $provider, status = $status, extras = $extras")
        }
    }
}
