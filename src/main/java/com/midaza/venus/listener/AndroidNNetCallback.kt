/*
 * Receives the onAvailable, onLosing and onLost events that NetworkMonitor forwards.
 */
package com.midaza.venus.listener

import android.net.Network

internal interface AndroidNNetCallback {

    fun onAvailable(network: Network?)

    fun onLosing(network: Network?, maxMsToLive: Int)

    fun onLost(network: Network?)

}
