/*
 * Tracks Wi-Fi and mobile connectivity from the connectivity-change broadcast. The flags start
 * from the values given to the constructor and are rewritten on each matching broadcast.
 */
package com.midaza.venus.listener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

internal class NetworkReceiver(preIsWifiConnected: Boolean, preIsMobileConnected: Boolean) : BroadcastReceiver() {

    private var isWifiConnected = preIsWifiConnected
    private var isMobileConnected = preIsMobileConnected

    override fun onReceive(context: Context?, intent: Intent?) {

        // Broadcasts with any other action, and a null intent, are ignored.
        if (intent?.action == "android.net.conn.CONNECTIVITY_CHANGE") {
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // No active network, or one that is not connected, clears both flags. A connected
            // network of any type other than Wi-Fi or mobile keeps the previous values.
            if (networkInfo != null) {
                if (networkInfo.isConnected) {
                    if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        isWifiConnected = true
                        isMobileConnected = false
                    } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        isWifiConnected = false
                        isMobileConnected = true
                    }
                } else {
                    isWifiConnected = false
                    isMobileConnected = false
                }
            } else {
                isWifiConnected = false
                isMobileConnected = false
            }
        }
    }

}
