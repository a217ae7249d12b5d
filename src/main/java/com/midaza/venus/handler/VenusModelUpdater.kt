/*
 * Merges newly fetched model lists into the caller's map of current models, one entry per type in
 * VenusModelType.ALL, and records each change through VenusModelDao. A candidate below the type's
 * floor version from getVersionMap is dropped. If the type has no current model, the candidate is
 * inserted. Otherwise it replaces the current model only when its version is higher, and some of
 * those upgrades are parked in pendingModels instead. getPendingModels and getCurrentModels expose
 * what the last applyModelUpdates call produced.
 */
package com.midaza.venus.handler

import com.bralevex.vfly.bean.VenusModelBean
import com.bralevex.vfly.bean.VenusModelType
import com.midaza.venus.bean.ModelVersion
import com.midaza.venus.db.VenusModelDao
import com.midaza.venus.core.getVersionMap
import com.midaza.venus.resource.deleteOldFiles
import com.midaza.venus.resource.VenusResourceUtils
import java.util.Collections
import java.util.HashMap

class VenusModelUpdater(private val modelDao: VenusModelDao) {

    /**
     * Synchronized because getPendingModels hands out this live map; entries are keyed by model
     * type and are only ever added in this class.
     */
    private val pendingModels: MutableMap<String, VenusModelBean> = Collections.synchronizedMap(HashMap())
    /**
     * Null until applyModelUpdates first runs; after that it refers to the same map object the
     * caller passed in.
     */
    private var lastUpdatedModels: MutableMap<String, VenusModelBean>? = null

    /**
     * 根据新模型列表对当前模型做更新
     */
    fun applyModelUpdates(  curVenusModelMap: MutableMap<String, VenusModelBean>,
                            newVenusModelMap: Map<String, List<VenusModelBean>>) {

        VenusModelType.ALL.forEach { type ->
            val curModel = curVenusModelMap[type]
            val newModelList = newVenusModelMap[type]
            if (newModelList.isNullOrEmpty()) return@forEach
            val versionMap = getVersionMap()
            // Types missing from the version map get a floor of 1.0, so a candidate at version 0.9
            // would be discarded.
            val bottomVer = versionMap[type] ?: "1.0"
            val bottomVerBean = ModelVersion(bottomVer)
            // Only the first entry of each list is treated as the candidate.
            val newModel = newModelList[0]
            val newModelVersionBean = ModelVersion(newModel.version)
            //新模型的版本小于最低版本，丢弃
            if (newModelVersionBean.compareTo(bottomVerBean) < 0)return@forEach
            if (curModel == null) {
                curVenusModelMap[type] = newModel
                modelDao.insert(VenusResourceUtils.toRecord(newModel))
            } else {
                val curModelVersion = ModelVersion(curModel.version)
                if (newModelVersionBean.compareTo(curModelVersion) > 0) {
                    val versionIsSame = newModelList.any { it.version == curModel.version }
                    // The upgrade is deferred when three things hold: the new list still contains
                    // the current version, the current model has status 15, and the candidate's
                    // status is below 9. In that case the current model stays in place.
                    if (versionIsSame && curModel.status == 15 && newModel.status < 9) {
                        pendingModels[type] = newModel
                    } else {
                        // Old files are cleaned against the whole new list before the map entry
                        // and the database row are replaced.
                        deleteOldFiles(curModel,newModelList)
                        curVenusModelMap[type] = newModel
                        modelDao.update(VenusResourceUtils.toRecord(newModel))
                    }
                }
            }

        }
        lastUpdatedModels = curVenusModelMap
    }

    /**
     * 获得待替换的模型
     */
    fun getPendingModels(): Map<String, VenusModelBean> = pendingModels

    /**
     * 所有模型信息集合
     */
    fun getCurrentModels(): Map<String, VenusModelBean>? = lastUpdatedModels
}
