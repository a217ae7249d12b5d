package com.midaza.venus.bean

/**
 * A dotted model version such as "2.0.1", compared part by part as numbers; missing parts count
 * as 0 and a null or unreadable part as 0.
 */
class ModelVersion(version: String?) : Comparable<ModelVersion> {

    private val parts: List<Int> = version?.split(".")?.map { it.trim().toIntOrNull() ?: 0 } ?: emptyList()

    override fun compareTo(other: ModelVersion): Int {
        for (i in 0 until Math.max(parts.size, other.parts.size)) {
            val a = parts.getOrElse(i) { 0 }
            val b = other.parts.getOrElse(i) { 0 }
            if (a != b) {
                return a.compareTo(b)
            }
        }
        return 0
    }

    override fun toString(): String = parts.joinToString(".")
}
