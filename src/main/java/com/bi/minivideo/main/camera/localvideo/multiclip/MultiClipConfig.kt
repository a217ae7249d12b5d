package com.bi.minivideo.main.camera.localvideo.multiclip

/**
 * How many pictures and videos one import may take.
 */
object MultiClipConfig {

    /** The most pictures and videos, each. */
    class Limits(@JvmField val image: Int, @JvmField val video: Int)

    private const val DEFAULT_COUNT = 10
    private const val DEFAULT_PHOTO_COUNT = 10
    private const val DEFAULT_VIDEO_COUNT = 5

    /** The most items of any kind when pictures and videos are picked together. */
    @JvmStatic
    fun getDefaultCount(): Int = DEFAULT_COUNT

    /** The most pictures when they are cut into one video. */
    @JvmStatic
    fun getDefaultPhotoCount(): Int = DEFAULT_PHOTO_COUNT

    @JvmStatic
    fun limits(): Limits = Limits(DEFAULT_PHOTO_COUNT, DEFAULT_VIDEO_COUNT)
}
