package com.dralavo.storage.downloader

import android.content.Context
import com.dralavo.kt.download.DownloaderFacade
import com.dralavo.kt.download.RequestResult
import java.util.Collections

/**
 * Downloads files (on [DownloaderFacade]) and tells the callback on the main thread. A cancelled
 * tag's downloads tell nothing more.
 */
object FileDownloader {

    private val cancelled = Collections.synchronizedSet(HashSet<Any?>())

    @JvmStatic
    fun init(context: Context) {
        DownloaderFacade.init(context)
    }

    @JvmStatic
    fun download(tag: Any?, url: String, path: String, callback: FileCallback<DownloadResult>) {
        cancelled.remove(tag)
        DownloaderFacade.download(tag, url, path, object : com.dralavo.kt.download.FileCallback<RequestResult> {
            override fun onStart(tag: Any?) {
            }

            override fun onLoading(tag: Any?, result: RequestResult) {
            }

            override fun onSuccess(tag: Any?, result: RequestResult) {
                if (!cancelled.contains(tag)) {
                    callback.onSuccess(tag, DownloadResult(path, url, null))
                }
            }

            override fun onFailure(tag: Any?, result: RequestResult) {
                if (!cancelled.contains(tag)) {
                    callback.onFailure(tag, DownloadResult(path, url, result.error ?: RuntimeException("download of $url failed")))
                }
            }
        })
    }

    /**
     * Downloads urls[i] to paths[i]; the callback hears success once all are done, or the first
     * failure (and nothing after it).
     */
    @JvmStatic
    fun download(tag: Any?, urls: List<String>, paths: List<String>, callback: FileCallback<DownloadResult>) {
        if (urls.isEmpty()) {
            callback.onSuccess(tag, DownloadResult("", "", null))
            return
        }
        val remaining = intArrayOf(urls.size)
        var failed = false
        val each = object : FileCallback<DownloadResult>() {
            override fun onSuccess(tag: Any?, result: DownloadResult) {
                remaining[0]--
                if (remaining[0] == 0 && !failed) {
                    callback.onSuccess(tag, result)
                }
            }

            override fun onFailure(tag: Any?, result: DownloadResult) {
                if (!failed) {
                    failed = true
                    callback.onFailure(tag, result)
                }
            }
        }
        for (i in urls.indices) {
            download(tag, urls[i], paths[i], each)
        }
    }

    /**
     * Drops what is still to be told for tag.
     */
    @JvmStatic
    fun cancel(tag: Any?) {
        cancelled.add(tag)
    }
}
