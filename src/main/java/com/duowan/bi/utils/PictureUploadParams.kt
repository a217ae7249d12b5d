/*
 * Holds an upload's file, optional listener and scheduler, plus mutable result fields that start
 * null.
 */
package com.duowan.bi.utils

import com.dralavo.commonutil.fileloader.IDownloadListener
import java.io.File

internal  data class PictureUploadParams(
    val file: File,
    val listener: IDownloadListener?,
    val observeScheduler: io.reactivex.Scheduler,

    var result : PictureUploadResult? = null,

    var resultStr:String? = null
)
