/*
 * An entry of GcsTokenBean.fileObjs pairing a file name with its URL.
 */
package com.bi.basesdk.oss

import androidx.annotation.Keep

@Keep
data class FileObjsBean(
    val fileName: String,
    val url: String
)
