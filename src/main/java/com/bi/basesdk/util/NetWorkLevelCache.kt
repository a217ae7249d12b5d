/*
 * Keeps per-network values in CommonPref, each keyed by the current network's identity plus a
 * suffix. On wifi that identity is the SSID; otherwise it is a fixed prefix plus the mobile
 * network id. On first use the object reads whether wifi is on, builds that identity and
 * subscribes to Sly, so onNetworkEvent refreshes both on each network change. Readers and writers
 * of the video speed and the picture-slow flag therefore see the value stored for whichever
 * network is current.
 */
package com.bi.basesdk.util

import android.content.Context
import android.net.wifi.WifiManager
import com.bi.basesdk.netmonitor.NetStateChangeEvent
import com.dralavo.commonutil.util.MobileNetUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

object NetWorkLevelCache {
    private var ssid: String = ""
    //是否为 wifi 连接
    private var wifiConnected = true
    private val speedKeySuffix = "video"
    private val pictureSlowKeySuffix = "is_picture_slow"

    init {
        //初始化的时候设置网络连接标志位，表示是否为 wifi
        wifiConnected = NetworkUtils.isWifi(RuntimeInfo.sAppContext)
        //初始化更新ssid
        updateNetworkInfo()

        Sly.subscribe(this)
    }

    /**
     * 根据当前是否是wifi，更新ssid
     */
    private fun updateNetworkInfo() {
        ssid = if (wifiConnected) {
            val wifiMgr = BasicConfig.getInstance().appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiMgr.connectionInfo
            wifiInfo.ssid
        }else{
            "biugo_mobile_net_"+MobileNetUtil.getNetworkId()
        }
    }

    fun putVideoSpeedCache(speed: Long) {
        MLog.info("NetWorkLevelCache", "updateVideoSpeedCache :$speed")
        CommonPref.instance().putLong(ssid+speedKeySuffix, speed)
    }

    fun getVideoSpeedCache(): Long {
        val speed = CommonPref.instance().getLong(ssid+speedKeySuffix)
        MLog.info("NetWorkLevelCache","getVideoSpeedCache :$speed")
        return speed
    }

    @MessageBinding
    fun onNetworkEvent(event: NetStateChangeEvent) {
        // A disconnected network counts as not wifi, so the key falls back to the mobile-net form.
        wifiConnected = event.isConnected() && event.isWifi()
        updateNetworkInfo()
    }

    fun isPictureSlow(): Boolean {
        val isPictureSlow = CommonPref.instance().getBoolean(ssid+pictureSlowKeySuffix, false)
        MLog.info("NetWorkLevelCache","getIsPictureSlow :$isPictureSlow")
        return isPictureSlow
    }
}
