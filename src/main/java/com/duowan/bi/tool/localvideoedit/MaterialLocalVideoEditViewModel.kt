/*
 * Sends analytics events for the local video material editing flow and computes a fingerprint of
 * its resource cache folder. Each report method returns early on a null item, or on a missing
 * shared cache or cache item for the playback ones. It then fills string parameters from the
 * MaterialItem and posts them under an event ID and sub-ID, through HiidoReporter or directly
 * through HiidoSDK. Several methods read the local-video cache held by MaterialEditActivity, so
 * what they send depends on that shared state at call time. reportExportSuccess derives the export
 * duration, logs it, then fires the export and 13901 events in that order.
 */
package com.duowan.bi.tool.localvideoedit

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import com.duowan.bi.utils.AppContextHolder
import com.duowan.bi.entity.MaterialItem
import com.yy.commonutil.util.AppCacheFileUtil
import com.bi.utils.HiidoReporter
import com.duowan.bi.statistics.StatisticsUtil
import com.duowan.bi.tool.MaterialEditActivity
import com.duowan.bi.utils.DeviceInfoUtil
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import java.util.HashMap
import tv.athena.klog.api.KLog

class MaterialLocalVideoEditViewModel(application: Application) :
    AndroidViewModel(application) {
    private val logTag = "MaterialLocalVideoEdit"

    fun onPathChanged(path: String?) {
    }

    fun onMaterialSaved(materialId: String, success: Boolean) {
    }

    fun onMaterialProgress(materialId: String, progress: Int) {
    }

    /**
     * Unlike most of its siblings this builds a plain HashMap rather than a Property; key2, key10
     * and key11 are fixed "0", key7 is empty, and key8 is "2" for a template or "1" otherwise.
     */
    fun reportMaterialEvent8(
        item: MaterialItem?,
        isTemplate: Boolean,
        recommendIndex: Int
    ) {
        if (item == null) {
            return
        }
        val params = HashMap<String, String>()
        params["key1"] = item.bi_id
        params["key2"] = "0"
        params["key3"] = item.dispatchId
        params["key4"] = item.strategy
        params["key5"] = item.score.toString()
        params["key6"] = item.sourceFromStatistic
        params["key7"] = ""
        params["key8"] = if (isTemplate) "2" else "1"
        params["key9"] = recommendIndex.toString()
        params["key10"] = "0"
        params["key11"] = "0"
        HiidoReporter.reportEvent("13501", "0008", params)
    }

    fun reportSaveEvent(item: MaterialItem?, isTemplate: Boolean) {
        if (item == null) {
            return
        }
        val property = Property()
        property.putString("key1", item.bi_id)
        // key2 is the cache flag when MaterialEditActivity holds a local-video cache; with no
        // cache the key is left out, not sent as empty.
        val cache = MaterialEditActivity.getLocalVideoCache()
        if (cache != null) {
            property.putString("key2", cache.flag.toString())
        }
        property.putString("key3", item.dispatchId)
        property.putString("key4", item.strategy)
        property.putString("key5", item.score.toString())
        property.putString("key6", item.getSourceFromStatistic())
        property.putString("key7", "")
        property.putString("key8", if (isTemplate) "2" else "1")
        // key9 carries item.sourceFrom, while key6 already carries the statistic form of the
        // source.
        property.putString("key9", item.sourceFrom.toString())
        property.putString("key10", "0")
        property.putString("key11", "0")
        HiidoReporter.reportEvent("13501", "0006", property)
    }

    fun reportPreviewEvent(item: MaterialItem?) {
        if (item == null) {
            return
        }
        val property = Property()
        property.putString("key1", item.bi_id)
        property.putString("key2", 0.toString())
        property.putString("key3", item.dispatchId)
        property.putString("key4", item.strategy)
        property.putString("key5", item.score.toString())
        property.putString("key6", item.getSourceFromStatistic())
        HiidoReporter.reportEvent("13401", "0008", property)
    }

    /**
     * key6 encodes the checkbox state: "1" when checked, "0" when not.
     */
    fun reportSelectEvent(item: MaterialItem?, isChecked: Boolean) {
        if (item == null) {
            return
        }
        val property = Property()
        property.putString("key1", item.bi_id)
        property.putString("key2", 0.toString())
        property.putString("key3", item.dispatchId)
        property.putString("key4", item.strategy)
        property.putString("key5", item.score.toString())
        property.putString("key6", if (isChecked) "1" else "0")
        property.putString("key7", item.getSourceFromStatistic())
        HiidoReporter.reportEvent("13501", "0004", property)
    }

    /**
     * spendTime is passed through as raw milliseconds; reportExportSuccess supplies it, for
     * example 12345 for a twelve-second export, while its own timing stat sends whole seconds.
     */
    fun reportExportEvent(item: MaterialItem?, spendTime: Long, recommendIndex: Int) {
        if (item == null) {
            return
        }
        val property = Property()
        // key1 uses getBiIdOrMateriaId() rather than bi_id, unlike the save and select events.
        property.putString("key1", item.getBiIdOrMateriaId())
        val cache = MaterialEditActivity.getLocalVideoCache()
        if (cache != null) {
            property.putString("key2", cache.flag.toString())
        }
        property.putString("key3", item.dispatchId)
        property.putString("key4", item.strategy)
        property.putString("key5", item.score.toString())
        property.putString("key6", spendTime.toString())
        property.putString("key7", recommendIndex.toString())
        property.putString("key8", "1")
        property.putString("key9", item.getSourceFromStatistic())
        property.putString("key10", "0")
        property.putString("key11", "0")
        HiidoReporter.reportEvent("13501", "0005", property)
    }

    fun reportPositionEvent(item: MaterialItem?, recommendIndex: Int) {
        if (item == null) {
            return
        }
        val property = Property()
        property.putString("key1", item.bi_id)
        property.putString("key2", 0.toString())
        property.putString("key3", item.dispatchId)
        property.putString("key4", item.strategy)
        property.putString("key5", item.score.toString())
        property.putString("key6", item.getSourceFromStatistic())
        property.putString("key7", recommendIndex.toString())
        HiidoReporter.reportEvent("13401", "0007", property)
    }

    fun reportDownloadEvent(item: MaterialItem?) {
        if (item == null) {
            return
        }
        val property = Property()
        property.putString("key1", item.bi_id)
        property.putString("key2", 0.toString())
        property.putString("key3", item.dispatchId)
        property.putString("key4", item.strategy)
        property.putString("key5", item.score.toString())
        property.putString("key7", item.getSourceFromStatistic())
        HiidoReporter.reportEvent("13401", "0003", property)
    }

    /**
     * Sends a fixed four-key map under 13901/0016 with only key1 varying by item;
     * reportExportSuccess calls it after the export event.
     */
    fun reportCancelEvent(item: MaterialItem?) {
        if (item == null) {
            return
        }
        val params = HashMap<String, String>()
        params["key1"] = item.getBiIdOrMateriaId()
        params["key2"] = "0"
        params["key3"] = "0"
        params["key4"] = "2"
        HiidoReporter.reportEvent("13901", "0016", params)
    }

    /**
     * startTime must come from SystemClock.elapsedRealtime(), since the duration is measured
     * against that same monotonic clock; a wall-clock value would give a meaningless or negative
     * span.
     */
    fun reportExportSuccess(item: MaterialItem?, startTime: Long, recommendIndex: Int) {
        if (item == null) {
            return
        }
        val spendTime: Long = SystemClock.elapsedRealtime() - startTime

        val params: MutableMap<String, String> = HashMap()
        params["material_id"] = item.bi_id
        params["device_model"] = DeviceInfoUtil.getModel()
        // Integer division truncates to whole seconds: 12,999 ms becomes "12", and anything under
        // one second becomes "0".
        params["spend_time"] = (spendTime / 1000).toString()
        StatisticsUtil.onEvent("MaterialLocalVideoExportSpendTime", params)
        onMaterialSaved(item.bi_id, true)
        onMaterialProgress(item.bi_id, (spendTime / 1000).toInt())
        StatisticsUtil.onEvent("MaterialLocalVideoSaveSuccess", item.bi_id)
        // The export event receives the untruncated millisecond value, and the 13901 event follows
        // it.
        reportExportEvent(item, spendTime, recommendIndex)
        reportCancelEvent(item)
    }

    /**
     * Only playProgress comes from the caller; every item field and the flag come from the shared
     * cache, so nothing is sent if the cache or its item is absent.
     */
    fun reportPlaybackProgress(playProgress: Float) {
        val cache = MaterialEditActivity.getLocalVideoCache()
        if (cache == null || cache.item == null) {
            return
        }
        val property = Property()
        val item = cache.item
        property.putString("key1", item!!.bi_id)
        property.putString("key2", cache.flag.toString())
        property.putString("key3", item.dispatchId)
        property.putString("key4", item.strategy)
        property.putString("key5", item.score.toString())
        // The progress is scaled by 1024 and sent as a float string, for example 0.5 becomes
        // "512.0".
        property.putString("key6", (playProgress * 1024).toString())
        property.putString("key7", item.getSourceFromStatistic())
        HiidoReporter.reportEvent("13401", "0009", property)
    }

    /**
     * playTime is an elapsedRealtime start stamp; key7 sends the milliseconds since then, so a
     * start 3000 ms ago gives "3000".
     */
    fun reportPlayTime(playProgress: Float, playTime: Long) {
        val cache = MaterialEditActivity.getLocalVideoCache()
        if (cache == null || cache.item == null) {
            return
        }
        val property = Property()
        val item = cache.item
        property.putString("key1", item!!.bi_id)
        property.putString("key2", cache.flag.toString())
        property.putString("key3", item.dispatchId)
        property.putString("key4", item.strategy)
        property.putString("key5", item.score.toString())
        property.putString("key6", (playProgress * 1024).toString())
        property.putString("key7", (SystemClock.elapsedRealtime() - playTime).toString())
        property.putString("key8", item.getSourceFromStatistic())
        // Sent straight through HiidoSDK's times event with the current uid from AppContextHolder
        // instead of through HiidoReporter.
        HiidoSDK.instance().reportTimesEvent(
            AppContextHolder.getUid(),
            "13401",
            "0004",
            property
        )
    }

    /**
     * 资源文件夹Hash校验
     */
    fun getResourceHash(): Long {
        // Returns 0 when the cache folder is missing, is a plain file, or lists no entries, so the
        // result cannot tell these cases apart.
        val dir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOEDIT)
        if (null == dir || !dir.exists() || dir.isFile) {
            return 0
        }
        val files = dir.listFiles()
        if (files.isNullOrEmpty()) {
            return 0
        }
        var sum = 0L
        // Only the top-level entries' names and lengths are combined, not their contents; addition
        // makes the total independent of the order listFiles returns them in, and Long addition
        // wraps silently on overflow.
        for (file in files) {
            // Bitwise XOR of name hash and the full length, so every bit of both takes part in
            // the total.
            sum += file.name.hashCode().toLong() xor file.length()
        }
        KLog.info(logTag, "Resource %s HashCode: %d", dir.name, sum)
        return sum
    }
}
