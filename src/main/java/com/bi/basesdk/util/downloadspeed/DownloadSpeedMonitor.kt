/*
 * Supplies a download speed. measureSpeed asks a SpeedSampler for a reading. When the reading is
 * not above 0, it falls back to the value NetWorkLevelCache stored for the current network; a
 * positive reading is saved there instead. The object subscribes to Sly, so changes in network
 * type or state restart sampling.
 */
package com.bi.basesdk.util.downloadspeed

import com.bi.basesdk.netmonitor.NetStateChangeEvent
import com.bi.basesdk.util.NetWorkLevelCache
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

object DownloadSpeedMonitor {
    //speedSampler用来进行网速测试
    private val speedSampler = SpeedSampler(3000)

    //speedFetchSampler用来进行网速获取
    private val speedFetchSampler = SpeedSampler(1000)

    init {
        Sly.subscribe(this)
    }

    fun measureSpeed(): Long{
        val speed =  speedSampler.getSpeed(0.5f)
        //当主动测速的结果不大于0时，说明测速失败，使用缓存的测速结果。
        return if (speed <= 0L){
            NetWorkLevelCache.getVideoSpeedCache()
        }else{
            //当主动测速的结果大于0时，使用主动测速的结果，同时缓存测试结果
            NetWorkLevelCache.putVideoSpeedCache(speed)
            speed
        }
    }

    /**
     * 监听网络条件变化，网络变化时需要重新测量网速
     */
    @MessageBinding
    fun onNetworkChanged(netStateChangeEvent: NetStateChangeEvent){
        if(netStateChangeEvent.isTypeChanged() || netStateChangeEvent.isStateChanged()){
            speedSampler.start()
        }
    }
}
