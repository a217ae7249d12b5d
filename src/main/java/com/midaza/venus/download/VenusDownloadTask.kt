/*
 * Extracts a zip that is already on disk into a resource directory and reports the outcome as a
 * DownloadResult2; it fetches nothing itself. execute may empty the directory first, then unzips.
 * On success it returns status 15 with progress 1; on cancel or failure it returns 13 with an
 * error.
 */
package com.midaza.venus.download

import com.yy.bi.videoeditor.utils.FileUtils2
import com.dralavo.kt.download.RequestException
import com.midaza.venus.bean.DownloadResult2
import com.midaza.venus.resource.ZipUtils
import java.io.File

/**
 * 资源下载任务
 *
 */
internal class VenusDownloadTask(
    private val zipFilePath: String,
    private val venusFileDir: String,
    private val venusType: String,
    private val url: String,
    private var progress: Float = 0f,
    private var clearBeforeUnzip: Boolean = true

) {
    @Volatile
    private var canceled = false


    fun isCanceled(): Boolean {
        return canceled
    }

    fun execute(): DownloadResult2? {
        if (clearBeforeUnzip) {
            try {
                val veunsFile = File(venusFileDir)
                if (veunsFile.exists()) {
                    if (veunsFile.isDirectory) {
                        veunsFile.listFiles()?.let {
                            for (element in it) {
                                // Entries whose path contains ".nomedia" survive the clear; a
                                // plain file at the directory path is deleted instead.
                                if (!element.absolutePath.contains(".nomedia")) {
                                    FileUtils2.deleteFile(element)
                                }
                            }
                        }
                    } else {
                        veunsFile.delete()
                    }
                }
            } catch (e: Exception) {

            }
        }
        // 13: 解压失败, 15: 解压成功
        if (isCanceled()) {
            return DownloadResult2(zipFilePath, venusFileDir, venusType, url, 13, progress, RequestException(-10006, "Canceled"))
        }
        return try {
            ZipUtils.unzip(zipFilePath, venusFileDir)
            progress = 1f
            DownloadResult2(zipFilePath, venusFileDir, venusType, url, 15, progress)
        } catch (e: Exception) {
            DownloadResult2(zipFilePath, venusFileDir, venusType, url, 13, progress, RequestException.transformException(e))
        }
    }
}
