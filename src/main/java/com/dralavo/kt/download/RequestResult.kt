/*
 * Carries one download update: Downloader treats status 0 as loading, 1 as success and any other
 * value as failure.
 */
package com.dralavo.kt.download

class RequestResult(
    filePath: String,
    url: String,
    var status: Int,
    var total: Long,
    var progress: Long,
    var error: Throwable?
) {
    var filePath: String? = filePath
    var url: String? = url

    override fun toString(): String {
        return "RequestResult{filePath='$filePath', url='$url', status=$status, total=$total, progress=$progress}"
    }
}
