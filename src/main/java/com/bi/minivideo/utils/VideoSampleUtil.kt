package com.bi.minivideo.utils

/**
 * Picks frames evenly from a longer list.
 */
object VideoSampleUtil {

    /**
     * Which of total items the index-th of count evenly spread samples is: the middle of its
     * share (sample 0 of 2 from 10 gives 2, sample 1 gives 7). 0 when nothing is sampled.
     */
    @JvmStatic
    fun sampleIndex(index: Int, count: Int, total: Int): Int {
        if (count <= 0 || total <= 0) {
            return 0
        }
        val position = ((index + 0.5) * total / count).toInt()
        return position.coerceIn(0, total - 1)
    }
}
