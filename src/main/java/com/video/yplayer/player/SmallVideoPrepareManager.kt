/*
 * A singleton for video pre-play state. On first access it builds a cache directory under the
 * external files directory, named by a token for this process. It then subscribes to Sly so
 * network events reach onNetwrokEvent, and starts network state tracking. The map, queue and list,
 * together with the data classes, describe prepare tasks and their progress.
 */
package com.video.yplayer.player

import android.content.Context
import androidx.annotation.Keep
import com.bi.basesdk.netmonitor.NetworkStateEvent
import com.bi.basesdk.util.NetworkUtils
import com.video.yplayer.data.bean.VideoBasicInfoDto
import com.yy.mobile.http.DiskCache
import com.yy.mobile.util.log.MLog
import com.yy.transvod.yyplayer.UrlOption
import java.util.LinkedList
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

object SmallVideoPrepareManager {
    /**
     * Stays empty until getCacheToken is first called, then keeps that value for the life of the
     * process.
     */
    private var cacheDirName: String = ""

    private val smallWaitListMap: MutableMap<String, PrepareVideoInfo> = mutableMapOf()

    private val prepareQueue = LinkedList<PrepareVideoInfo>()

    private val calculateList = ArrayList<CalculatePrepare>()


    /**
     * Runs once, on first access of the object. createCacheDir calls getCacheToken, so the token
     * is fixed here before anything else reads it.
     */
    init {
        KLog.info("SmallVideoPrepareManager", "cacheDir=${createCacheDir(RuntimeInfo.sAppContext)}")
        Sly.subscribe(this)

        NetworkUtils.initNetworkState(RuntimeInfo.sAppContext)
    }


    fun getCacheToken(): String {
        // The token is the millisecond timestamp at its first call, so each process start gets a
        // new yy_video/<millis> directory.
        if (cacheDirName.isEmpty()) {
            cacheDirName = "${System.currentTimeMillis()}"
        }
        return cacheDirName
    }

    @MessageBinding
    fun onNetwrokEvent(networkEvent: NetworkStateEvent) {
        if (networkEvent.isConnected()) {
            networkEvent.getNetworkType()
        }
    }

    /**
     * 预播任务详情及实体
     */
    @Keep
    data class PrepareVideoInfo(var position: Int,
                                var baseInfo: VideoBasicInfoDto?,
                                var url: String?,
                                var preParedLevel: Int = 0,// 一级二级预播
                                var success: Boolean = false, //一级预播true 预播完成
                                var targetPercent: Float = 0.2f,//预播buff的百分比
                                var hasStartPrepared: Boolean = false // 是否已经开始预播
    ) {
        var msg : String? = null
        override fun toString(): String {
            // With no msg set, the task prints as waiting; position 3 gives "pos:3 wait \n".
            if (msg == null)
                return String.format("pos:%d wait \n", position)
            else
                return msg!!
        }

    }

    @Keep
    data class ProtocolUrlInfo(var url: String, var protocol: UrlOption) {
    }

    @Keep
    data class CalculatePrepare(val baseInfo: VideoBasicInfoDto, val percent: Int) {
    }


    // 这里缓存不用临时缓存，用固定的目录
    private fun createCacheDir(context: Context): String {
        // Returns the absolute path with a trailing slash, or an empty string when the directory
        // cannot be created or an exception is thrown.
        return try {
            val videoCachePath = "yy_video/${getCacheToken()}"
            val cacheDir = DiskCache.getExternalFilesDir(context, videoCachePath)
            // If the directory already exists, the check stops there and mkdirs is not called.
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                MLog.error("SmallVideoPrepareManager", "Can't create video cache dir " + cacheDir)
                ""
            } else cacheDir.absolutePath + "/"
        } catch (e: Exception) {
            MLog.error("SmallVideoPrepareManager", "Set log dir error", e)
            ""
        }

    }
}
