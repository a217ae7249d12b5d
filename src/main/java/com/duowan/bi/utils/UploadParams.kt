/*
 * Immutable bundle of the file, optional listener and scheduler for one upload.
 */
package com.duowan.bi.utils

import com.dralavo.commonutil.fileloader.IDownloadListener
import java.io.File

internal  data class UploadParams(
    val file: File,
    val listener: IDownloadListener?,
    val observeScheduler: io.reactivex.Scheduler
)
