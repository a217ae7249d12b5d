/*
 * Streams one HTTP download into a temporary file beside the target path and reports it as a
 * channel of RequestResult values. download returns a producer channel that checks its inputs,
 * awaits the response body from the api service, prepares the parent directory, copies the body in
 * 2048-byte chunks with a progress result per chunk, then renames the temp file onto the target
 * and reports success. The failure branches send a fail result (state 2) carrying a
 * RequestException and close the channel, and the finally block closes both streams.
 */
package com.dralavo.kt.download.net

import com.dralavo.kt.download.BaseApiService
import com.dralavo.kt.download.RequestException
import com.dralavo.kt.download.RequestResult
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.isActive
import kotlinx.coroutines.Dispatchers

/**
 * 多文件下载
 */
class DownloadFileMultiCall : CoroutineScope {
    /**
     * Coroutines started from this scope, including the producer, run on Dispatchers.IO, so the
     * blocking stream and file calls stay off the caller's thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    fun download(url: String?, localPath: String?, apiService: BaseApiService?): ReceiveChannel<RequestResult> =
        produce {
            if (url == null || localPath == null) {
                emitResult(localPath ?: "null", url ?: "null", 2, RequestException(-10004, "url or local path error"))
                this.close()
                return@produce
            }
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            var total: Long = 0
            var progress: Long = 0
            try {
                // A null apiService and a null body both end here with the "make dir file fail"
                // error, before any file on disk is touched.
                val responseBody = apiService?.downloadFile(url)?.await() ?: run {
                    emitResult(localPath, url, 2, RequestException(-10004, "make dir file fail"))
                    this.close()
                    return@produce
                }

                // Writing to a sibling path keeps a partial download from replacing the target,
                // e.g. "/data/a.apk" is first written as "/data/a.apk.temp".
                val tempPath = "$localPath.temp"
                val tempFile = File(tempPath)
                val dirFile = tempFile.parentFile
                // A plain file in place of the directory is removed before creating it
                if (!dirFile.exists() || (dirFile.exists() && !dirFile.isDirectory)) {
                    if (dirFile.exists()) dirFile.delete()
                    if (!dirFile.mkdirs()) {
                        responseBody.close()
                        emitResult(localPath, url, 2, RequestException(-10004, "make dir file fail"))
                        this.close()
                        return@produce
                    }
                }
                // A leftover temp file from an earlier run is deleted so the copy starts from an
                // empty file.
                if (tempFile.exists()) tempFile.delete()

                val buff = ByteArray(2048)
                var len: Int
                inputStream = responseBody.byteStream()
                outputStream = FileOutputStream(tempFile)
                total = responseBody.contentLength()

                while (true) {
                    len = inputStream.read(buff)
                    // The loop stops at end of stream (-1) or once the producer is no longer
                    // active; the cancelled case is then reported by the check after flush.
                    if (len != -1 && isActive) {
                        outputStream.write(buff, 0, len)
                        // progress counts the bytes written so far, e.g. three full reads give
                        // 6144.
                        progress += len
                        if (!isActive) {
                            emitResult(localPath, url, 2, RequestException(-10006, "Canceled"), total, progress)
                            this.close()
                            return@produce
                        }
                        // One downloading result (state 0) is sent per chunk, and produce's
                        // default channel has no buffer, so each send suspends the copy until a
                        // receiver takes it.
                        emitResult(localPath, url, 0, null, total, progress)
                    } else {
                        break
                    }
                }
                outputStream.flush()
                if (!isActive) {
                    emitResult(localPath, url, 2, RequestException(-10006, "Canceled"), total, progress)
                    this.close()
                    return@produce
                }
                val localFile = File(localPath)
                // The old target is removed first because renameTo can fail when the destination
                // already exists.
                if (localFile.exists()) localFile.delete()
                val rename = tempFile.renameTo(localFile)
                if (!rename) {
                    emitResult(localPath, url, 2, RequestException(-10004, "rename file fail"), total, progress)
                    this.close()
                    return@produce
                }
                emitResult(localPath, url, 1, null, total, progress)
                this.close()
            } catch (e: Exception) {
                // Exceptions are reported with total and progress set to zero rather than the
                // counts reached so far.
                send(RequestResult(localPath, url, 2, 0L, 0L, RequestException.transformException(e)))
                this.close()
            } finally {
                // The streams are closed in separate blocks so a failing input close still lets
                // the output be closed. A close failure's fail result is dropped when the channel
                // is already closed.
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    runCatching { emitResult(localPath, url, 2, RequestException.transformException(e), total, progress) }
                    this.close()
                }
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                    runCatching { emitResult(localPath, url, 2, RequestException.transformException(e), total, progress) }
                    this.close()
                }
            }
        }

    // state: 0 = downloading, 1 = success, 2 = fail
    private suspend fun ProducerScope<RequestResult>.emitResult(filePath: String, url: String, state: Int, error: RequestException? = null, total: Long = 0L, progress: Long = 0L) {
        // The RequestResult constructor takes total before progress, unlike the order of this
        // method's parameters.
        send(RequestResult(filePath, url, state, total, progress, error))
    }
}
