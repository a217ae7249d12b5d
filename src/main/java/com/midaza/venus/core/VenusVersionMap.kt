/*
 * Fixed map from resource type names to version strings; getVersionMap hands out that same mutable
 * map, so edits are seen by all callers.
 */
@file:JvmName("VenusVersionMap")

package com.midaza.venus.core

// 版本号的map
private val VERSION_MAP = hashMapOf("segment" to "2.0",
        "venus" to "1.0",
        "clothes" to "1.0",
        "head" to "1.0",
        "sky" to "1.0",
        "hair" to "1.0",
        "segmentVideo" to "1.0",
        "catDog" to "1.0",
        "comic" to "1.0",
        "cartoon" to "1.0")

fun getVersionMap(): HashMap<String, String> = VERSION_MAP
