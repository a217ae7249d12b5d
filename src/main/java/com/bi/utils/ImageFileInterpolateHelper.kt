package com.bi.utils

import java.io.File

/**
 * Stretches a list of frame pictures to a wanted count by repeating frames evenly (no new
 * pictures are made).
 */
object ImageFileInterpolateHelper {

    /**
     * The frames in order, each repeated so that there are count of them in all; with count not
     * above the number of frames (or no frames) they are returned as they are.
     */
    @JvmStatic
    fun interpolate(frames: Array<File>, count: Int): List<File> {
        if (frames.isEmpty() || count <= frames.size) {
            return frames.toList()
        }
        val result = ArrayList<File>(count)
        for (i in 0 until count) {
            result.add(frames[(i.toLong() * frames.size / count).toInt()])
        }
        return result
    }
}
