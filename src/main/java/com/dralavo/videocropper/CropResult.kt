package com.dralavo.videocropper

import java.io.Serializable

/**
 * What the video cropper made: the cut of the source (startMs, durationMs), the kept rectangle,
 * and the sizes of source and output (srcWeight / outputWeight being the heights).
 */
class CropResult : Serializable {
    @JvmField var srcPath: String? = null
    @JvmField var outputPath: String? = null
    @JvmField var clipLeft = 0
    @JvmField var clipTop = 0
    @JvmField var clipRight = 0
    @JvmField var clipBottom = 0
    @JvmField var srcWidth = 0
    @JvmField var srcWeight = 0
    @JvmField var outputWidth = 0
    @JvmField var outputWeight = 0
    @JvmField var startMs = 0L
    @JvmField var durationMs = 0L
}
