package com.yy.bi.videoeditor.cropper

/**
 * A probed input of SmartClipVideoTask: size, length (ms, 0 for a picture) and the clip lengths
 * handed to it. Inputs sort by length, shortest first.
 */
class MediaInfo(
    val path: String,
    val useTranscoder: Boolean,
    val needScale: Boolean,
    val duration: Long,
    val width: Int,
    val height: Int,
    val type: SmartClipVideoTask.InputMediaType
) : Comparable<MediaInfo> {

    val clipDurations = ArrayList<Long>()

    override fun compareTo(other: MediaInfo): Int = duration.compareTo(other.duration)

    override fun toString(): String = "MediaInfo(path=$path, duration=$duration, ${width}x$height, type=$type)"
}
