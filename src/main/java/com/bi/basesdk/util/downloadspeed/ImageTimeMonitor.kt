/*
 * Tracks recent image load times in a bounded list and keeps two counters of how many held entries
 * exceed the configured lower and upper limits. The settings come from the remote config key
 * image_load_time_config_new, with defaults when it is absent. They are reloaded on each change,
 * which also resizes the list. OverTimeList's updateItem is called by the FixedSizeList base with
 * an added and/or removed value, and it adjusts the counters so they reflect the entries currently
 * held.
 */
package com.bi.basesdk.util.downloadspeed

import androidx.annotation.Keep
import com.bi.basesdk.util.NetWorkLevelCache
import com.yy.mobile.http.download.FixedSizeList
import java.util.concurrent.atomic.AtomicInteger
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.listener.ConfigChangedListener
import tv.athena.klog.api.KLog

object ImageTimeMonitor {
    private var config: ImageLoadTimeConfig = ImageLoadTimeConfig()
    /**
     * Null if building the list failed in init; the config listener then skips resizing.
     */
    private var overTimeList: FixedSizeList<Long>? = null

    private val mLowerOverTimeCount = AtomicInteger()
    private val mUpperOverTimeCount = AtomicInteger()

    init {
        // Defaults keep six entries, with both limits at 1000000.
        config = AppConfig.getConfig("image_load_time_config_new", ImageLoadTimeConfig::class.java) ?: ImageLoadTimeConfig()
        AppConfig.addConfigListener("image_load_time_config_new", object : ConfigChangedListener {
            override fun onChanged(valuse: String) {
                config = AppConfig.getConfig("image_load_time_config_new", ImageLoadTimeConfig::class.java) ?: ImageLoadTimeConfig()
                overTimeList?.updateMaxSize(config.maxSize)
            }
        })
        try {
            overTimeList = OverTimeList(config.maxSize)
        } catch (e: Throwable) {
            KLog.error("ImageTimeMonitor", "Create OverTimeList Failed?????", e)
        }

        NetWorkLevelCache.isPictureSlow()
    }

    private fun setLastUpdateTime(time: Long) {

    }

    @Keep
    data class ImageLoadTimeConfig(
            val maxSize: Int = 6,
            val lowerTime: Int = 1000000,
            val count: Int = 1,
            val upperTime: Int = 1000000
    )

    class OverTimeList(maxSize: Int) : FixedSizeList<Long>(maxSize) {
        override fun contains(element: Long): Boolean = super.contains(element)

        override fun indexOf(element: Long): Int = super.indexOf(element)

        override fun lastIndexOf(element: Long): Int = super.lastIndexOf(element)

        override fun removeAt(index: Int): Long = super.removeAt(index)

        override fun remove(element: Long): Boolean = super.remove(element)

        override fun updateItem(addedItem: Long?, removedItem: Long?) {
            // An added value above lowerTime counts up, and a removed one above it counts down.
            // For example, with lowerTime 500, adding 800 while removing 300 leaves the count one
            // higher.
            if (addedItem != null && addedItem > config.lowerTime) {
                mLowerOverTimeCount.incrementAndGet()
            }

            if (removedItem != null && removedItem > config.lowerTime) {
                mLowerOverTimeCount.decrementAndGet()
            }

            // Clamping to 0 covers removals of items that were counted under an earlier, different
            // limit before a config reload.
            if (mLowerOverTimeCount.get() < 0) {
                mLowerOverTimeCount.set(0)
            }

            if (addedItem != null && addedItem > config.upperTime) {
                mUpperOverTimeCount.incrementAndGet()
            }

            if (removedItem != null && removedItem > config.upperTime) {
                mUpperOverTimeCount.decrementAndGet()
            }

            if (mUpperOverTimeCount.get() < 0) {
                mUpperOverTimeCount.set(0)
            }

            setLastUpdateTime(System.currentTimeMillis())

            KLog.debug("ImageTimeMonitor", "mLowerOverTimeCount: $mLowerOverTimeCount  mUpperOverTimeCount: $mUpperOverTimeCount  Add: $addedItem Removed: $removedItem")
        }
    }
}
