/*
 * Fetches the server's model list and keeps it in memory, grouped by type. loadServerVenusModel
 * asks the API through fetchVenusModelList, which tags each bean with its type. cacheModels then
 * stores each non-null group under its type key, sorts each group in place and sets every bean's
 * status to -1.
 */
package com.midaza.venus.handler

import com.bralevex.vfly.bean.VenusModelBean
import com.midaza.venus.api.VenusResourceInternalApi
import com.midaza.venus.config.VenusConfigHolder
import com.midaza.venus.imp.VenusModelVersionComparator
import com.midaza.venus.bean.VenusModelResponse
import com.midaza.venus.resource.VenusResourceUtils
import java.util.Collections
import java.util.HashMap

class ServerVenusModelHandler {
    /**
     * Stays null when VenusConfigHolder.phpRetrofitEx is null; the fetch then yields null and
     * nothing is cached.
     */
    private var api: VenusResourceInternalApi? = null
    private val modelCache: MutableMap<String, List<VenusModelBean>> = HashMap()

    init {
        api = VenusConfigHolder.phpRetrofitEx?.create(VenusResourceInternalApi::class.java)
    }

    suspend fun loadServerVenusModel(): Map<String, List<VenusModelBean>> {
        // Only a non-empty cache short-circuits, so a failed or empty fetch is retried on the next
        // call; callers receive the mutable cache map itself.
        if (modelCache.isNotEmpty()) {
            return modelCache
        }

        val venusVersion = VenusConfigHolder.venusResVersion ?: "0.0.0"
        val venusModelResponse = fetchVenusModelList(venusVersion)
        venusModelResponse?.takeIf {
            it.modelData != null
        }?.let {
            cacheModels(it)
        }
        return modelCache
    }

    private fun cacheModels(it: VenusModelResponse) {
        it.modelData?.apply {
            clothes?.let { list -> modelCache["clothes"] = list }
            hair?.let { list -> modelCache["hair"] = list }
            head?.let { list -> modelCache["head"] = list }
            sky?.let { list -> modelCache["sky"] = list }
            segment?.let { list -> modelCache["segment"] = list }
            venus?.let { list -> modelCache["venus"] = list }
            segmentVideo?.let { list -> modelCache["segmentVideo"] = list }
            catDog?.let { list -> modelCache["catDog"] = list }
            comic?.let { list -> modelCache["comic"] = list }
            cartoon?.let { list -> modelCache["cartoon"] = list }

            // Runs after the puts, and the map holds the same list objects, so the cached lists
            // end up sorted by VenusModelVersionComparator with status -1.
            markAllInvalid(clothes)
            markAllInvalid(hair)
            markAllInvalid(head)
            markAllInvalid(sky)
            markAllInvalid(segment)
            markAllInvalid(segmentVideo)
            markAllInvalid(venus)
            markAllInvalid(catDog)
            markAllInvalid(comic)
            markAllInvalid(cartoon)
        }
    }

    private fun markInvalid(bean: VenusModelBean) {
        bean.status = -1
    }

    private fun markAllInvalid(list: List<VenusModelBean>?) {
        list?.run {
            Collections.sort(this, VenusModelVersionComparator())
            forEach {
                markInvalid(it)
            }
        }
    }

    private suspend fun fetchVenusModelList(version: String): VenusModelResponse? {
        // Any exception from the request is printed and turned into a null result.
        return try {
            val response = api?.getVenusModelList(version)
            VenusResourceUtils.setModelTypes(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
