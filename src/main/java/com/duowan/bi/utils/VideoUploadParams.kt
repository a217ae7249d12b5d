/*
 * Carries an upload's file, optional listener and scheduler, plus mutable result, cover and
 * raw-string fields that start null.
 */
package com.duowan.bi.utils

import com.dralavo.commonutil.fileloader.IDownloadListener
import java.io.File

internal  data class VideoUploadParams(
    val file: File,
    val listener: IDownloadListener?,
    val observeScheduler: io.reactivex.Scheduler,

    var result : VideoUploadResult? = null,

    var cover : File? = null,

    var resultStr:String? = null
)
