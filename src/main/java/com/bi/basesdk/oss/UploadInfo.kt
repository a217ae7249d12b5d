/*
 * Holds one file's upload state: the local file, its uploaded url, name and size, plus request id,
 * start and end times and a resumable session URI.
 */
package com.bi.basesdk.oss

import java.io.File

data class UploadInfo(
        val localFile: File,
        val uploadedUrl: String,
        val uploadedName: String,
        var uploadedSize: Long,
        var ossReqId: String = "",
        var startTime: Long = 0L,
        var endTime: Long = 0L,
        /**
         * resumable upload 时返回的session uri
         *
         */
        var sessionUri: String = "") {

    fun reset() {
    }
}
