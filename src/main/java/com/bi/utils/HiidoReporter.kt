/*
 * Forwards counted events to HiidoSDK under the current uid from AppContextHolder, optionally with
 * string properties, and logs each one at debug level. mapToProperty turns a plain map into a
 * Property by copying every entry as a string value.
 */
package com.bi.utils

import com.bi.basesdk.app.AppContextHolder
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.util.log.MLog

import java.util.LinkedHashMap

/**
 * Entries are added in the map's iteration order, and keys cannot repeat because the source is a
 * Map.
 */
private fun mapToProperty(map: Map<String, String>): Property {
    val property = Property()

    for (entry in map.entries) {
        property.putString(entry.key, entry.value)
    }
    return property
}

object HiidoReporter {
    private val mConstCommonValue = LinkedHashMap<String, String>()

    /**
     * A null map uses the SDK overload without properties; an empty map still sends an empty
     * Property.
     */
    fun reportEvent(eid: String, label: String, map: Map<String, String>?) {
        if (map != null) {
            HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), eid, label, mapToProperty(map))
            MLog.debug("HiidoReporter","report:$eid $label $map")
        } else {
            HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), eid, label)
            MLog.debug("HiidoReporter","report:$eid $label")
        }
    }

    fun reportEvent(eid: String, label: String, property: Property) {
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), eid, label, property)
        MLog.debug("HiidoReporter","report:$eid $label $property")
    }
}
