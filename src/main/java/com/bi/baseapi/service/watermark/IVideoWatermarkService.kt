package com.bi.baseapi.service.watermark

import java.io.File

/**
 * Makes the watermarked copies of an exported video, and converts an export into the output type a
 * material asks for (looked up through Axis).
 */
interface IVideoWatermarkService {

    /** The file being exported now, null when idle. */
    val exportingFile: File?

    val originalVideoFile: File?

    val markedVideoFile: File?

    /** The copy made for Instagram. */
    val insMarkedVideoFile: File?

    fun init(originalVideoFile: File?, markedVideoFile: File?, during: Int)

    fun addListener(listener: ExportListener?)

    fun removeListener(listener: ExportListener?)

    fun copy2DCIM(videoFile: File)

    fun cancel()

    fun exportInsMarkedVideo(biugoId: String)

    fun exportMarkedVideo(biugoId: String)

    /** Converts sourcePath into outputType (image, gif or video); the listener gets the result. */
    fun exportByOutputInfo(outputType: String?, sourcePath: String, exportListener: ExportListener?)

    fun setNeedSaveDCIM(needSaveDCIM: Boolean)

    interface ExportListener {
        fun onSuccess(outputFile: File)

        fun onError(throwable: Throwable)

        fun onProgress(percent: Int)
    }
}
