package com.bi.minivideo.utils

import java.util.Locale

/**
 * Lengths as the clip lists show them.
 */
object DurationFormatter {

    /** seconds as "m:ss" (61 gives "1:01"); below 0 counts as 0. */
    @JvmStatic
    fun formatDuration(seconds: Int): String {
        val s = if (seconds < 0) 0 else seconds
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60)
    }
}
