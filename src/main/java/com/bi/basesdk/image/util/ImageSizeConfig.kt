/*
 * Maps a download speed to a quality offset through threshold and quality lists; missing or
 * mismatched lists yield 0.
 */
package com.bi.basesdk.image.util

import androidx.annotation.Keep

@Keep
data class ImageSizeConfig(val speeds: List<Int>?,
                           val quality: List<Int>?
) {
    fun findQualityOffset(speed: Long): Int {
        if (speeds == null) {
            return 0
        }

        if (quality == null) {
            return 0
        }

        //size must be speed size + 1
        if (speeds.size + 1 != quality.size) {
            return 0
        }

        // The first threshold above the speed wins: with speeds [100,500] and quality [-1,0,1],
        // speed 300 gives 0 and speed 800 gives 1.
        for (i in 0..speeds.size - 1) {
            if (speed < speeds[i]) {
                return quality[i]
            }
        }

        return quality[quality.size - 1]
    }
}
