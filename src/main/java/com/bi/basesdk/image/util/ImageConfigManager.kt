package com.bi.basesdk.image.util

import androidx.collection.LruCache
import com.bi.basesdk.util.downloadspeed.DownloadSpeedMonitor
import tv.athena.config.manager.AppConfig

object ImageConfigManager {
    /**
     * Holds up to 1024 path-to-URL entries. Each entry counts as one because sizeOf is not
     * overridden.
     */
    private var pathUrlCache = LruCache<String, String>(1024)
    private var sizeConfig: ImageSizeConfig? = null

    init {
        loadConfig()
    }

    private fun loadConfig() {
        sizeConfig = AppConfig.getConfig("", ImageSizeConfig::class.java)
        if (sizeConfig == null) {
            // Empty lists fail the size check in findQualityOffset (0 + 1 != 0), so the offset is
            // always 0.
            sizeConfig = ImageSizeConfig(listOf(), listOf())
        }
    }


    /**
     * Get url from cache
     *
     * @param path Image path
     * @return Url corresponding to path
     */
    fun getCachedUrl(path: String): String? {
        return pathUrlCache.get(path)
    }

    /**
     * Cache Url
     *
     * @param path Image path
     * @param url  Url corresponding to path
     */
    fun cacheUrl(path: String, url: String) {
        pathUrlCache.put(path, url)
    }

    /**
     * Get the bitmap zoom ratio
     * @return float, default 0.9f
     */
    fun getBitmapScaleFactor(): Float {
        var scale = AppConfig.getInt("bitmap_scale_size", 90)
        // Values below 10 fall back to 80, not the default 90. The default 90 gives 0.9.
        if (scale < 10) {
            scale = 80
        }
        return scale / 100f
    }

    /**
     * Get the network speed compensation q value
     */
    fun getSpeedQualityOffset(): Int {
        val speed = DownloadSpeedMonitor.measureSpeed()
        var quality = 0
        // A speed of zero or less leaves the offset at 0.
        if (speed > 0 && sizeConfig != null) {
            quality = sizeConfig!!.findQualityOffset(speed)
        }
        tv.athena.klog.api.KLog.debug("ImageResourceUtil", "Speed Offset " + speed + " -> " + quality)
        return quality
    }
}
