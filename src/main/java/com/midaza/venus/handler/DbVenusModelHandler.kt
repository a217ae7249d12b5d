/*
 * Rebuilds the in-memory model map from stored records and prunes the disk to match it. Each
 * record becomes a bean. A bean older than the minimum version for its type loses its files and
 * its record, and every other bean takes status and progress from what is on disk and is keyed by
 * type. Then every top-level resource entry not named after a known type is deleted. Under each
 * kept type, only the version directory matching the bean's version and the zip entry matching its
 * md5 remain.
 */
package com.midaza.venus.handler

import com.yy.bi.videoeditor.utils.FileUtils2
import com.bralevex.vfly.bean.VenusModelBean
import com.bralevex.vfly.bean.VenusModelType
import com.midaza.venus.config.VenusConfigHolder
import com.midaza.venus.core.getVersionMap
import com.midaza.venus.db.VenusModelDao
import com.midaza.venus.bean.ModelVersion
import com.midaza.venus.resource.VenusResourceUtils
import com.midaza.venus.resource.deleteOldFiles
import tv.athena.klog.api.KLog
import java.io.File
import java.io.FilenameFilter
import java.util.HashMap

class DbVenusModelHandler(private val venusModelDao: VenusModelDao) {
    private val dbModels: MutableMap<String, VenusModelBean> = HashMap()

    private val logTag = "DbVenusModelHandler"

    /**
     * An unzipped model takes precedence over a present zip; if neither check passes, the bean's
     * status and progress stay as toBean produced them.
     */
    private fun refreshStatus(venusModelBean: VenusModelBean) {
        if (VenusResourceUtils.isModelUnzipped(VenusConfigHolder.context, venusModelBean)) {
            venusModelBean.status = 15
            venusModelBean.progress = 1f
        } else if (VenusResourceUtils.isZipFileExists(VenusConfigHolder.context, venusModelBean)) {
            venusModelBean.status = 9
            venusModelBean.progress = 0.85f
        }
    }

    suspend fun initAndSyncLocalModels(): MutableMap<String, VenusModelBean> {
        val models = HashMap<String, VenusModelBean>()
        // 1. 加载数据库内所有的维纳斯模型,有些模型必须升级，不然无法运行我们的维纳斯资源,删除不需要的类型的资源文件，例如没有定义的略某些模型
        val dbModelRecords = venusModelDao.loadAll()
        // Returning here skips all disk pruning, so stray directories stay until a call finds at
        // least one record.
        if (dbModelRecords.isNullOrEmpty()) {
            return models
        }

        dbModelRecords.forEach { dbModelRecord ->
            val venusSDKBean = VenusResourceUtils.toBean(dbModelRecord)
            val venusModelVersion = ModelVersion(venusSDKBean.version)
            // A type missing from the version map gets a minimum of "1.0".
            val venusMinVersion = getVersionMap()[venusSDKBean.type] ?: "1.0"
            val minVersionModel = ModelVersion(venusMinVersion)
            // Comparison uses ModelVersion's ordering; a stale record is removed from disk and
            // from the DAO and never enters the result.
            if (venusModelVersion < minVersionModel) {
                KLog.debug(logTag, "venusType:${venusSDKBean.type} 需要不低于 $venusMinVersion 版本")
                deleteOldFiles(venusSDKBean, null)
                venusModelDao.delete(dbModelRecord)
            } else {
                refreshStatus(venusSDKBean)
                // Keyed by type, so if two records share a type, the later one in loadAll order
                // replaces the earlier.
                models[venusSDKBean.type] = venusSDKBean
            }
        }

        val venusRootDir = File(VenusResourceUtils.getVenusResourceDir(VenusConfigHolder.context))

        // 删除不在维纳斯SDK配置内的资源
        val validTypes = VenusModelType.ALL.toList()
        // Any entry, file or directory, whose name is not in VenusModelType.ALL is deleted; e.g.
        // venusResource/foo goes, while venusResource/hair stays if hair is listed.
        val modelDirsToBeDeleted = venusRootDir.listFiles(object : FilenameFilter {
            override fun accept(dir: File?, name: String?): Boolean {
                return if (name != null && !validTypes.contains(name)) {
                    true
                } else false
            }
        })
        modelDirsToBeDeleted?.forEach { it?.let { FileUtils2.deleteRecursively(it) } }

        models.forEach {
            val value: VenusModelBean = it.value
            val venusDir = File(VenusResourceUtils.getVenusResourceDir(VenusConfigHolder.context) + File.separator + value.type)
            val zipDir = File(VenusResourceUtils.getZipRootDir(VenusConfigHolder.context) + File.separator + value.type)

            if (venusDir.exists()) {
                // Keeps only the subdirectory named exactly as the bean's version: for a hair bean
                // at 2.0, hair/1.0 is deleted and hair/2.0 is kept.
                val modelVersionDirsToBeDeleted = venusDir.listFiles(object : FilenameFilter {
                    override fun accept(dir: File?, name: String?): Boolean {
                        return if (name != null && name != value.version) {
                            true
                        } else false
                    }
                })
                modelVersionDirsToBeDeleted?.forEach { file ->
                    file?.let {
                        FileUtils2.deleteRecursively(it)
                    }
                }
            }

            if (zipDir.exists()) {
                // Zip entries are named by md5, so every entry under the type's zip directory
                // except the current md5 is deleted.
                val modelVersionZipsToBeDeleted = zipDir.listFiles(object : FilenameFilter {
                    override fun accept(dir: File?, name: String?): Boolean {
                        return if (name != null && name != value.md5) {
                            true
                        } else false
                    }
                })
                modelVersionZipsToBeDeleted?.forEach { file ->
                    file?.let {
                        FileUtils2.deleteRecursively(it)
                    }
                }
            }
        }
        KLog.debug(logTag, "initAndSyncCurVenusModel Thread:${Thread.currentThread()}")
        return models
    }
}
