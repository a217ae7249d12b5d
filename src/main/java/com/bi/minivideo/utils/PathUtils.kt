package com.bi.minivideo.utils

import com.yy.mobile.config.BasicConfig

/**
 * Folders of the files the publish makes.
 */
object PathUtils {
    /** The folder of the app's videos (created when missing). */
    @JvmStatic
    fun getVideoDir(): String = BasicConfig.getInstance().localVideoPath
}
