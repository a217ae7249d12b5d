/*
 * Helpers that extract a model bean's zip into its model directory and remove a model's extracted
 * files. The zip is kept while another listed bean has the same md5.
 */
package com.midaza.venus.resource

import android.content.Context
import com.yy.bi.videoeditor.utils.FileUtils2
import com.bralevex.vfly.bean.VenusModelBean
import com.midaza.venus.bean.DownloadResult2
import com.midaza.venus.config.VenusConfigHolder
import com.midaza.venus.download.VenusDownloadTask
import java.io.File

suspend fun downloadModel(context: Context, bean: VenusModelBean): DownloadResult2? {
    // Despite its name this value is the bean's type, passed on as venusType.
    val version = bean.type
    return runDownloadTask(VenusResourceUtils.getModelZipDir(context, bean),
        VenusResourceUtils.getModelDir(context, bean),
        version,
        bean.zipUrl,
        bean.progress)
}


/** 执行下载任务 */
suspend fun runDownloadTask(
    zipFilePath: String,
    venusFileDir: String,
    venusType: String,
    url: String,
    progress: Float
): DownloadResult2? {
    // execute runs on the calling thread; no dispatcher switch happens here.
    return VenusDownloadTask(zipFilePath, venusFileDir, venusType, url, progress).execute()
}

fun deleteOldFiles(venusModelBean: VenusModelBean, venusModelBeans: List<VenusModelBean>?) {
    val counterpartModels: Collection<VenusModelBean>? =
            venusModelBeans?.filter { it.md5 == venusModelBean.md5 }

    FileUtils2.deleteRecursively(File(VenusResourceUtils.getModelDir(VenusConfigHolder.context, venusModelBean)))
    // The zip is removed only when the list is null or no bean in it shares this md5.
    if (counterpartModels.isNullOrEmpty()) {
        FileUtils2.deleteFile(File(VenusResourceUtils.getModelZipDir(VenusConfigHolder.context, venusModelBean)))
    }
}
