package com.dralavo.storage.downloader

/**
 * The outcome of one download: the file written, its url, and the failure (null on success).
 */
class DownloadResult(@JvmField val path: String, @JvmField val url: String, @JvmField val error: Throwable?)
