package com.bi.baseapi.image

/**
 * An image kept on image servers: its path, and the domains that serve it (each with the sizes it
 * can scale to).
 */
open class ImageResource(var path: String = "", var domains: List<Domain>? = null) {

    /**
     * A server of the image: host, the path segment that asks for a scaled copy, its widths, and
     * its scheme (https when not given).
     */
    class Domain(
        var host: String = "",
        var append: String = "",
        var size: MutableList<Int>? = null,
        var scheme: String? = null
    ) {
        fun findValidScheme(): String = if (scheme.isNullOrEmpty()) "https" else scheme!!
    }

    /** The first domain with a host, null when there is none. */
    fun findValidDomain(domains: List<Domain>?): Domain? = domains?.firstOrNull { it.host.isNotEmpty() }
}
