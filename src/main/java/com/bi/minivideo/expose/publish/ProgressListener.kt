package com.bi.minivideo.expose.publish

/**
 * Told each step of the publish progress bar (0..100).
 */
interface ProgressListener {
    fun onProgress(progress: Int)
}
