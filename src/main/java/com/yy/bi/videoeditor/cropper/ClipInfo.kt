package com.yy.bi.videoeditor.cropper

import com.yy.bi.videoeditor.pojo.InputBean

/**
 * One clip to cut: from which input, which time range of it (ms), where it goes, the effect laid
 * over a picture, and its 1-based place among total clips.
 */
class ClipInfo(
    val mediaInfo: MediaInfo,
    val timeRange: Pair<Long, Long>,
    val outputPath: String,
    val imageEffect: InputBean.ImageEffect?,
    val workDir: String?,
    var index: Int,
    val total: Int
) {
    val clipPath: String
        get() = outputPath

    override fun toString(): String =
        "ClipInfo(index=$index/$total, range=$timeRange, output=$outputPath, media=$mediaInfo)"
}
