/*
 * Listens for network changes through ConnectivityManager.NetworkCallback and forwards every event
 * unchanged to an AndroidNNetCallback. Before forwarding, it updates its own Wi-Fi and mobile
 * flags from the currently active network. The flags start from the constructor values, and each
 * handler updates them before the callback runs.
 */
package com.midaza.venus.listener

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi
import tv.athena.klog.api.KLog

@RequiresApi(Build.VERSION_CODES.N)
internal class NetworkMonitor(
        private val context: Context,
        private val callback: AndroidNNetCallback,
        private var isWifiConnected: Boolean,
        private var isMobileConnected: Boolean,

        ) : ConnectivityManager.NetworkCallback() {

    /**
     * When the active connected network is neither Wi-Fi nor mobile, both flags keep their
     * previous values.
     */
    override fun onAvailable(network: Network?) {
        super.onAvailable(network)
        KLog.info(TAG, "onAvailable")
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                isWifiConnected = true
                isMobileConnected = false
            } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                isWifiConnected = false
                isMobileConnected = true
            }
        }
        callback.onAvailable(network)
    }

    /**
     * No flags change here; the warning is only passed on.
     */
    override fun onLosing(network: Network?, maxMsToLive: Int) {
        super.onLosing(network, maxMsToLive)
        callback.onLosing(network, maxMsToLive)
    }

    override fun onLost(network: Network?) {
        super.onLost(network)
        //当连接状态彻底不可用时，需要讲isWifiConnected和isMobileConnected重置为false
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // A lost network clears the flags only when no connected network remains active. For
        // example, losing Wi-Fi while mobile data is still connected leaves the flags unchanged.
        if (networkInfo == null || !networkInfo.isConnected) {
            isWifiConnected = false
            isMobileConnected = false
        }
        callback.onLost(network)
    }

    companion object {
        private const val TAG = "NetWorkMonitor"
    }
}
