/*
 * Downloads images over HTTP into a flat file cache and reports progress, success or failure to
 * listeners on the main thread. init must run first to set the cache folder and OkHttp client;
 * load then records the URL and caller tag and submits a DownloadTask, whose run only enqueues an
 * asynchronous OkHttp call. Three lists shared by callers and download threads, all guarded by the
 * loadingUrls lock, track URLs in flight, the tag that started each and URLs marked for
 * cancellation. Each download is written to a .tmp file and renamed to its MD5-keyed name only
 * when complete.
 */
package com.dralavo.davinci.util

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.dralavo.commonutil.util.SignUtil
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 图片下载工具
 */
object DeBitmapLoader {

    /**
     * Serves only as the initialized flag that checkInitialized tests.
     */
    private var application: Application? = null
    /**
     * Being lateinit, calling getCacheFile or running a task before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cacheDir: File
    private lateinit var okHttpClient: OkHttpClient

    /**
     * Each task only enqueues a call, so parallel transfers are limited by OkHttp's dispatcher
     * rather than by these two threads.
     */
    private val executor = Executors.newFixedThreadPool(2)

    /**
     * Holds at most one entry per URL while in flight; load uses it to refuse duplicate downloads.
     */
    private val loadingUrls = ArrayList<String>()

    private val loadTags = ArrayList<LoadTag>()

    /**
     * Cancellation is cooperative: a running task only notices its URL here at its next 300 ms
     * check.
     */
    private val canceledUrls = ArrayList<String>()

    /**
     *  init
     */
    fun init(application: Application, cacheRootDir: File) {
        this.application = application
        // Finished files sit flat in this folder, each named by the MD5 of its URL.
        this.cacheDir = File(cacheRootDir, "image_cache")
        this.okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        // create cache dir
        cacheDir.mkdirs()
    }

    private fun checkInitialized() {
        if (application == null) {
            throw RuntimeException("DeGlideLoader uninitialized")
        }
    }

    private fun cacheKey(url: String): String {
        // The MD5 of the URL names both the final file and the .tmp file, so one URL always maps
        // to the same cache entry.
        return SignUtil.md5(url)
    }

    fun isLoading(url: String?): Boolean {
        // load calls this while already holding the loadingUrls lock.
        return url != null && loadingUrls.contains(url)
    }

    /**
     *  is file cached
     */
    fun isCached(url: String?): Boolean {
        checkInitialized()
        // Only the renamed final file counts; a .tmp still being written does not.
        return url != null && File(cacheDir, cacheKey(url)).exists()
    }

    /**
     *  get cache file
     */
    fun getCacheFile(url: String): File {
        // Returns the path whether or not the file exists; isCached checks existence.
        return File(cacheDir, cacheKey(url))
    }

    /**
     * load image
     */
    fun load(tag: Any, url: String, listener: DeLoadListener?): Boolean {
        // Returns false when the URL is already loading; then neither this listener nor this tag
        // is registered, so only the first caller hears the result.
        checkInitialized()
        synchronized(loadingUrls) {
            if (!isLoading(url)) {
                DownloadTask(url, listener).run {
                    // Submitting and recording inside the lock means even a task that finishes at
                    // once waits for the lock before removing these entries.
                    executor.submit(this)
                    loadingUrls.add(url)
                    loadTags.add(LoadTag(tag, url))
                }
                return true
            } else  {
                DavinciLog.instance.info("DeGlideLoader", "$url is loading")
                return false // is loading
            }
        }
    }

    class DownloadTask(val url: String, val listener: DeLoadListener?): Runnable {

        /**
         * Callbacks are posted to the main looper, so listeners run on the UI thread while I/O
         * runs on OkHttp's threads.
         */
        private val handler = Handler(Looper.getMainLooper())

        override fun run() {
            val request = Request.Builder()
                .url(url)
                .build()
            // written under a temporary name and renamed to the cache file once complete
            val file = File(cacheDir, cacheKey(url) + ".tmp")

            // enqueue returns immediately, so run ends before any data arrives and frees the pool
            // thread.
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    dispatchFailed(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    var cancel = false
                    DavinciLog.instance.info("DeBitmapLoader", "download list ${loadingUrls.size}")
                    // A non-2xx response is closed and reported as a failure before anything is
                    // written.
                    if (!response.isSuccessful) {
                        response.close()
                        dispatchFailed(IOException("HTTP ${response.code()} for $url"))
                        return
                    }
                    try {
                        file.outputStream().use { out ->
                            val ins = response.body()?.byteStream()
                            if (ins == null) {
                                dispatchFailed(Exception("response body is null"))
                                // This return leaves onResponse from inside the inline use block,
                                // closing the output stream; the finally below still closes the
                                // response.
                                return
                            }
                            // -1 means the length is unknown, and progress is then never
                            // dispatched.
                            val contentLength = response.body()?.contentLength() ?: -1L
                            // write to stream
                            var total = 0
                            var fileSize = 0
                            val buffer = ByteArray(2048)
                            var lastTrigger = System.currentTimeMillis()
                            // Kotlin assignments are not expressions, so the lambda reads a chunk
                            // into fileSize and yields it for the -1 end-of-stream test.
                            while ({ fileSize = ins.read(buffer); fileSize }() != -1) {
                                out.write(buffer, 0, fileSize)
                                total += fileSize
                                // trigger every 300 milliseconds
                                if (System.currentTimeMillis() - lastTrigger > 300) {
                                    // remove both tests for and consumes the cancel mark under the
                                    // shared lock.
                                    if (synchronized(loadingUrls) { canceledUrls.remove(url) }) {
                                        cancel = true
                                        break
                                    }
                                    // E.g. 51200 of 204800 bytes gives 25.
                                    val progress = (total * 1.0 / contentLength * 100).toInt()
                                    if (contentLength > 0) dispatchProgress(progress)
                                    lastTrigger = System.currentTimeMillis()
                                }
                            }

                            if (!cancel) {
                                // A failed rename throws into the catch below, which deletes the
                                // .tmp and reports failure.
                                if (!file.renameTo(getCacheFile(url))) throw IOException("cannot rename $file")
                                dispatchSuccess(getCacheFile(url).absolutePath)
                            } else {
                                // a partial file must not count as cached
                                file.delete()
                                // remove loading url
                                synchronized(loadingUrls) {
                                    // A canceled download fires no listener callback; its records
                                    // are just dropped so the URL can be loaded again.
                                    loadingUrls.remove(url)
                                    loadTags.removeAll { it.url == url }
                                }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        file.delete()
                        dispatchFailed(e)
                    } finally {
                        response.close()
                    }
                    DavinciLog.instance.info("DeBitmapLoader", "download list ${loadingUrls.size}")
                }
            })
        }

        /**
         * dispatchFailed and dispatchSuccess both clear every record of the URL, pending cancel
         * marks included, before posting, so isLoading is already false inside the callback.
         */
        private fun dispatchFailed(e: Exception) {
            synchronized(loadingUrls) {
                loadingUrls.remove(url)
                canceledUrls.removeAll { it == url }
                loadTags.removeAll { it.url == url }
            }
            handler.post {
                listener?.onFailed(url, e)
            }
        }

        private fun dispatchSuccess(path: String) {
            synchronized(loadingUrls) {
                loadingUrls.remove(url)
                canceledUrls.removeAll { it == url }
                loadTags.removeAll { it.url == url }
            }
            handler.post {
                listener?.onSuccess(url, path)
            }
        }

        private fun dispatchProgress(progress: Int) {
            handler.post {
                listener?.onProgress(url, progress)
            }
        }
    }

    /**
     * 通过 tag 取消
     */
    fun cancelByTag(tag: Any) {
        // Only marks URLs; each running task stops at its next check. Tags are compared with
        // equals.
        synchronized(loadingUrls) {
            val urls = loadTags.filter { it.tag == tag }
            canceledUrls.addAll(urls.map { it.url })
        }
    }

    /**
     * 取消所有
     */
    fun cancelAll() {
        synchronized(loadingUrls) {
            // Marks only URLs in flight at this moment; later loads are unaffected.
            canceledUrls.addAll(loadingUrls)
        }
    }

    /**
     * Callbacks arrive on the main thread; progress is an integer percentage sent only when the
     * response reports a length.
     */
    interface DeLoadListener {
        fun onSuccess(url: String, filepath: String)
        fun onFailed(url: String, e: Exception)
        fun onProgress(url: String, progress: Int)
    }

    /**
     * Equality and hash combine tag and url, so entries for different URLs under one tag stay
     * distinct.
     */
    class LoadTag(val tag: Any, val url: String) {
        override fun hashCode(): Int {
            return tag.hashCode() * 31 + url.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            return this === other || (other is LoadTag && tag == other.tag && url == other.url)
        }

        override fun toString(): String {
            return "LoadTag(tag=$tag, url=$url)"
        }
    }
}
