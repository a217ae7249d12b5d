// Replacement for the tv.athena file transfer API (not served), written from its callers: HTTP file downloads.
package tv.athena.filetransfer.api

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** How a transfer is run; only the default kind is used. */
class FileTransferType private constructor() {
    companion object {
        private val DEFAULT = FileTransferType()

        fun defaultType(): FileTransferType = DEFAULT
    }
}

/** A download of url into dir/fileName; with resume, a partial file left by an earlier try is continued. */
class FileTransferParams(
    val url: String,
    val dir: String,
    val fileName: String,
    val resume: Boolean,
    val type: FileTransferType
)

interface IFileTransferCallback {
    fun onProgressChange(progress: Int)
    fun onComplete(jsonString: String)
    fun onFailure(errorCode: Int, errorInfo: String)
    fun onPaused()
    fun onCanceled()
}

interface IFileTransferService {
    /** Starts the download; the callback is called on the transfer's thread. */
    fun downloadFile(params: FileTransferParams, callback: IFileTransferCallback)

    /** Stops the downloads of the url. */
    fun cancel(url: String)
}

/** Built by Axis for [IFileTransferService]. */
class `IFileTransferService$$AxisBinder` : tv.athena.core.axis.AxisProvider<IFileTransferService> {
    override fun buildAxisPoint(point: Class<IFileTransferService>): IFileTransferService = HttpFileTransferService()
}

internal class HttpFileTransferService : IFileTransferService {
    private val executor = Executors.newFixedThreadPool(3) { r -> Thread(r, "file-transfer").apply { isDaemon = true } }
    private val running = ConcurrentHashMap<String, MutableList<Future<*>>>()

    override fun downloadFile(params: FileTransferParams, callback: IFileTransferCallback) {
        val futures = running.getOrPut(params.url) { java.util.Collections.synchronizedList(ArrayList()) }
        futures.add(executor.submit { download(params, callback) })
    }

    override fun cancel(url: String) {
        running.remove(url)?.forEach { it.cancel(true) }
    }

    private fun download(params: FileTransferParams, callback: IFileTransferCallback) {
        val target = File(params.dir, params.fileName)
        val part = File(params.dir, params.fileName + ".part")
        var connection: HttpURLConnection? = null
        try {
            File(params.dir).mkdirs()
            if (!params.resume) {
                part.delete()
            }
            connection = URL(params.url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            var done = part.length()
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=$done-")
            }
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                callback.onFailure(code, "HTTP $code")
                return
            }
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0
            }
            val total = if (connection.contentLengthLong >= 0) done + connection.contentLengthLong else -1L
            var lastProgress = -1
            connection.inputStream.use { input ->
                FileOutputStream(part, done > 0).use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        if (Thread.currentThread().isInterrupted) {
                            callback.onCanceled()
                            return
                        }
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        if (total > 0) {
                            val progress = (done * 100 / total).toInt()
                            if (progress != lastProgress) {
                                lastProgress = progress
                                callback.onProgressChange(progress)
                            }
                        }
                    }
                }
            }
            target.delete()
            if (!part.renameTo(target)) {
                callback.onFailure(-1, "can't move the download to $target")
                return
            }
            callback.onComplete("{\"path\":\"" + target.absolutePath.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
        } catch (e: IOException) {
            if (Thread.currentThread().isInterrupted) callback.onCanceled() else callback.onFailure(-1, e.toString())
        } finally {
            connection?.disconnect()
            running[params.url]?.removeIf { it.isDone }
        }
    }
}
