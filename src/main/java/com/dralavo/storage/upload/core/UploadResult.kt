/*
 * Holds one upload report; the defaults describe a finished upload of unknown size.
 */
package com.dralavo.storage.upload.core

data class UploadResult(
        val filePath: String,
        val url: String,
        val complete: Boolean = true,
        val currSize: Long = 0,
        val totalSize: Long = 0
)
