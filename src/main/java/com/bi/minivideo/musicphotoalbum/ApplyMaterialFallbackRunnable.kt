package com.bi.minivideo.musicphotoalbum

/**
 * When run, passes the error consumer's item to its activity's applyMaterial method.
 */
internal class ApplyMaterialFallbackRunnable(private val consumer: MaterialErrorConsumer) :
    Runnable {

    override fun run() {
        consumer.activity.applyMaterial(consumer.item)
    }
}
