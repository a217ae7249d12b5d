/*
 * Builds model paths and creates each root directory the first time it is asked for. It also
 * answers the disk checks DbVenusModelHandler uses to set status. It converts between database
 * records and beans by storing fileList as a JSON string. It stamps each bean in a server response
 * with the type of the group it came in. It also registers config callbacks that copy two remote
 * boolean flags into preferences.
 */
package com.midaza.venus.resource

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.dralavo.commonutil.gson.GsonUtils
import com.dralavo.commonutil.util.PrefUtil
import com.dralavo.config.callback.ConfigChangeCallback
import com.dralavo.config.ConfigCenter
import com.bralevex.vfly.bean.VenusModelBean
import com.midaza.venus.db.VenusModelRecord
import com.midaza.venus.bean.VenusModelResponse
import tv.athena.klog.api.KLog
import java.io.File

/**
 * Path helpers and bean/record conversion for venus models. Unzipped models live under
 * filesDir/venusResource/<type>/<version>, and zips live under the external venusZip dir (or
 * filesDir/venusZip when external storage is unavailable) as <type>/<md5>.
 */
object VenusResourceUtils {

    @JvmStatic
    fun isZipFileExists(context: Context, venusModelBean: VenusModelBean): Boolean {
        return File(getModelZipDir(context, venusModelBean)).exists()
    }

    /**
     * True only when the model directory exists, holds exactly as many entries as fileList names,
     * and contains each name. For fileList [a, b], a directory with a, b and c fails the count,
     * and one with a and c passes the count but fails on b.
     */
    @JvmStatic
    fun isModelUnzipped(context: Context, venusModelBean: VenusModelBean): Boolean {
        val modelDirPath: String = getModelDir(context, venusModelBean)
        val dir = File(modelDirPath)
        if (!dir.exists()) {
            return false
        }
        val fileCount = dir.listFiles().size
        if (fileCount != venusModelBean.fileList.size) {
            KLog.error("VenusResourceUtils", "压缩包的文件个数和配置的维纳斯fileList文件个数不一致")
            return false
        }
        for (filename in venusModelBean.fileList) {
            val f = File(modelDirPath, filename)
            if (!f.exists()) {
                return false
            }
        }
        return true
    }

    /**
     * E.g. type hair at version 2.0 gives <filesDir>/venusResource/hair/2.0; calling it also
     * creates venusResource if missing.
     */
    @JvmStatic
    fun getModelDir(context: Context, venusModelBean: VenusModelBean): String {
        return getVenusResourceDir(context) + File.separator + venusModelBean.type + File.separator + venusModelBean.version
    }

    /**
     * Named by md5, so a version with a new md5 gets its own entry beside the old one until
     * DbVenusModelHandler prunes it.
     */
    @JvmStatic
    fun getModelZipDir(context: Context, venusModelBean: VenusModelBean): String {
        return getZipRootDir(context) + File.separator + venusModelBean.type + File.separator + venusModelBean.md5
    }

    @JvmStatic
    fun toBean(venusModelRecord: VenusModelRecord): VenusModelBean {
        // A null fileList column is read as an empty JSON array, giving an empty list; status and
        // progress are not part of the record.
        val fileListStr = venusModelRecord.fileList ?: "[]"
        val filelist: MutableList<String> = GsonUtils.fromJson(
            fileListStr,
            object : TypeToken<List<String>>() {}.type
        )
        val bean = VenusModelBean(
            fileList = filelist,
            md5 = venusModelRecord.md5,
            version = venusModelRecord.version,
            zipUrl = venusModelRecord.zipUrl,
            type = venusModelRecord.type
        )
        return bean
    }

    /**
     * getModelZipDir and DbVenusModelHandler call this, so the zip root is created as a side
     * effect of any zip path lookup.
     */
    @JvmStatic
    fun getZipRootDir(context: Context): String {
        // External storage can be unavailable; then filesDir/venusZip is used instead.
        val zipRootDir: File = context.getExternalFilesDir("venusZip") ?: File(context.filesDir, "venusZip")
        if (!zipRootDir.exists()) {
            zipRootDir.mkdirs()
        }
        return zipRootDir.toString()
    }

    private fun saveReportUpdateConfig(flag: Boolean) {
        PrefUtil.putBoolean("report_update_config", flag)
    }

    @JvmStatic
    fun getFileName(zipFilePath: String): String {
        // With no separator, lastIndexOf gives -1 and the whole string is returned; a/b/c.zip
        // gives c.zip, and a trailing separator gives an empty string.
        val index: Int = zipFilePath.lastIndexOf(File.separator)
        return zipFilePath.substring(index + 1)
    }

    @JvmStatic
    fun toRecord(venusModelBean: VenusModelBean): VenusModelRecord {
        // fileList is stored as a JSON array string, which toBean parses back into a list.
        val fileListStr = GsonUtils.toJson(venusModelBean.fileList)
        return VenusModelRecord(
            type = venusModelBean.type,
            zipUrl = venusModelBean.zipUrl,
            md5 = venusModelBean.md5,
            version = venusModelBean.version,
            fileList = fileListStr
        )
    }

    @JvmStatic
    fun getVenusResourceDir(context: Context): String {
        val venusResourceDir = File(context.filesDir.toString() + File.separator + "venusResource")
        if (!venusResourceDir.exists()) {
            venusResourceDir.mkdirs()
        }
        return venusResourceDir.toString()
    }

    /**
     * Each callback ignores its argument, rereads the key with a false default, saves it to
     * preferences and then removes itself, so each flag is persisted at most once per
     * registration.
     */
    fun registerConfigCallbacks() {
        ConfigCenter.addCallback("reportVenusUpdateConfig", object : ConfigChangeCallback {
            override fun keyChanged(valuse: String) {
                val value = ConfigCenter.getBoolean("reportVenusUpdateConfig", false)
                KLog.info("VenusResourceUtils", "NeedReportUpdateConfig $value")
                saveReportUpdateConfig(value)
                ConfigCenter.removeCallback("reportVenusUpdateConfig", this)
            }
        })
        // 获取新增配置key打点配置
        ConfigCenter.addCallback("reportUpdateConfigFail", object : ConfigChangeCallback {
            override fun keyChanged(valuse: String) {
                val needReportConfigFail = ConfigCenter.getBoolean("reportUpdateConfigFail", false)
                KLog.info("VenusResourceUtils", "NeedReportConfigFail $needReportConfigFail")
                saveReportConfigFail(needReportConfigFail)
                ConfigCenter.removeCallback("reportUpdateConfigFail", this)
            }
        })
    }

    private fun saveReportConfigFail(flag: Boolean) {
        PrefUtil.putBoolean("report_config_fail", flag)
    }

    //这里在venus列表接口下载完成后修改下type
    fun setModelTypes(venusModelResponse: VenusModelResponse?): VenusModelResponse? {
        // Mutates beans in place and returns the same response; a null response or null modelData
        // passes through unchanged. The type strings match the keys ServerVenusModelHandler caches
        // under.
        val venusModelData = venusModelResponse?.modelData
        KLog.debug("VenusResourceUtils", "null != venusModelData: ${null != venusModelData}")
        venusModelData?.let {
            it.clothes?.forEach { bean -> bean.type = "clothes" }
            it.hair?.forEach { bean -> bean.type = "hair" }
            it.head?.forEach { bean -> bean.type = "head" }
            it.sky?.forEach { bean -> bean.type = "sky" }
            it.segment?.forEach { bean -> bean.type = "segment" }
            it.segmentVideo?.forEach { bean -> bean.type = "segmentVideo" }
            it.venus?.forEach { bean -> bean.type = "venus" }
            it.catDog?.forEach { bean -> bean.type = "catDog" }
            it.comic?.forEach { bean -> bean.type = "comic" }
            it.cartoon?.forEach { bean -> bean.type = "cartoon" }
        }
        return venusModelResponse
    }

    @JvmStatic
    fun getFileNameOfDir(venusFileDir: String): String {
        val index: Int = venusFileDir.lastIndexOf(File.separator)
        return venusFileDir.substring(index + 1)
    }
}
