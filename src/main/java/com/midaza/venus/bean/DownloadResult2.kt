package com.midaza.venus.bean

/**
 * The state of one model download: the zip and the directory it unzips to, the model type and
 * address, the status (VenusModelStatus values), progress 0..1, and the error of a failure.
 */
class DownloadResult2(
    val zipFilePath: String,
    val venusFileDir: String,
    val venusType: String,
    val zipUrl: String,
    var status: Int,
    var progress: Float,
    var error: Throwable? = null
) {
    override fun toString(): String =
        "DownloadResult2(type=$venusType, status=$status, progress=$progress, zip=$zipFilePath, error=$error)"
}
