// Replacement for the commonutil file loader (not served), written from its callers: HTTP downloads and multipart uploads.
package com.dralavo.commonutil.fileloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Loads one file at a time per key (the download url, or the upload's file path); [cancel] stops
 * it by that key. Listeners are called on the main thread when asked, else on the loading thread.
 */
object FileLoader {
    private val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val calls = ConcurrentHashMap<String, Call>()

    fun downloadFile(filePath: String, url: String, listener: IDownloadListener?) =
        downloadFile(filePath, url, false, true, listener)

    /** With returnIfExist, a file already at filePath counts as downloaded. */
    fun downloadFile(filePath: String, url: String?, returnIfExist: Boolean, isLoadInMainThread: Boolean, listener: IDownloadListener?) {
        val notify = notifier(isLoadInMainThread, listener)
        if (url.isNullOrEmpty() || !url.startsWith("http") || filePath.isEmpty()) {
            notify { it.onLoadingFailed(url, "bad path or url") }
            return
        }
        if (returnIfExist && File(filePath).exists()) {
            notify { it.onLoadingComplete(url, filePath) }
            return
        }
        start(url, Request.Builder().url(url).build(), notify) { call ->
            val target = File(filePath)
            target.absoluteFile.parentFile?.mkdirs()
            val part = File("$filePath.part")
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                val body = response.body() ?: throw IOException("empty body")
                val total = body.contentLength()
                var done = 0L
                var last = -1
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            if (total > 0 && (done * 100 / total).toInt() != last) {
                                last = (done * 100 / total).toInt()
                                notify { it.onLoadingProgressUpdate(url, last) }
                            }
                        }
                    }
                }
            }
            target.delete()
            if (!part.renameTo(target)) throw IOException("can't write $filePath")
            filePath
        }
    }

    fun uploadFile(filePath: String?, url: String?, isLoadInMainThread: Boolean, listener: IDownloadListener?) =
        uploadFile(filePath, url, null, isLoadInMainThread, listener)

    /** Posts the file as the multipart part "file", with the given request headers. */
    fun uploadFile(filePath: String?, url: String?, headers: Map<String, String>?, isLoadInMainThread: Boolean, listener: IDownloadListener?) {
        val notify = notifier(isLoadInMainThread, listener)
        if (url.isNullOrEmpty() || !url.startsWith("http") || filePath.isNullOrBlank()) {
            notify { it.onLoadingFailed(filePath, "bad path or url") }
            return
        }
        val file = File(filePath)
        if (!file.exists()) {
            notify { it.onLoadingFailed(filePath, "file not found") }
            return
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
            .build()
        val request = Request.Builder().url(url).post(body)
        headers?.forEach { (name, value) -> request.header(name, value) }
        start(filePath, request.build(), notify) { call ->
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                notify { it.onLoadingProgressUpdate(filePath, 100) }
                response.body()?.string() ?: ""
            }
        }
    }

    fun cancel(key: String?) {
        key?.let { calls.remove(it)?.cancel() }
    }

    private fun start(key: String, request: Request, notify: ((IDownloadListener) -> Unit) -> Unit, load: (Call) -> String) {
        val call = client.newCall(request)
        calls.put(key, call)?.cancel()
        notify { it.onLoadingStarted(key) }
        Thread({
            try {
                val result = load(call)
                notify { it.onLoadingComplete(key, result) }
            } catch (e: IOException) {
                notify { it.onLoadingFailed(key, if (call.isCanceled) "canceled" else e.toString()) }
            } finally {
                calls.remove(key, call)
            }
        }, "file-loader").start()
    }

    private fun notifier(isLoadInMainThread: Boolean, listener: IDownloadListener?): ((IDownloadListener) -> Unit) -> Unit = { event ->
        if (listener != null) {
            if (isLoadInMainThread) mainHandler.post { event(listener) } else event(listener)
        }
    }
}
