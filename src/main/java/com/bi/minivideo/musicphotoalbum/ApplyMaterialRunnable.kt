package com.bi.minivideo.musicphotoalbum

/**
 * When run, passes the bitmap consumer's item to its activity's applyMaterial method.
 */
internal class ApplyMaterialRunnable(private val consumer: BitmapConsumer) : Runnable {

    override fun run() {
        consumer.activity.applyMaterial(consumer.item)
    }
}
