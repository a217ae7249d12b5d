package com.bi.minivideo.musicphotoalbum

import android.graphics.Bitmap

/**
 * Sets the bitmap as the activity's cover, then calls refresh so the cover view shows the new
 * image.
 */
internal class PostBitmapRunnable(
    private val consumer: BitmapConsumer,
    private val bitmap: Bitmap
) : Runnable {

    override fun run() {
        consumer.activity.coverView.setCover(bitmap)
        consumer.activity.coverView.refresh()
    }
}
