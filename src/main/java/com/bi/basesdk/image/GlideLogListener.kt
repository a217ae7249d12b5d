/*
 * Logs each Glide load outcome under one tag: failures at error level with the model, causes and
 * message, and successes at debug level with the data source name.
 */
package com.bi.basesdk.image

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class GlideLogListener : RequestListener<Any> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Any>?, isFirstResource: Boolean): Boolean {
        tv.athena.klog.api.KLog.error("ImageService-Glide", "onLoadFailed->model=" + model + ", cause=" + e?.causes + ", message=" + e?.message)
        // False means this listener does not consume the event, so Glide still notifies the
        // target.
        return false
    }

    override fun onResourceReady(resource: Any?, model: Any?, target: Target<Any>?, dataResource: DataSource?, isFirstResource: Boolean): Boolean {
        tv.athena.klog.api.KLog.debug("ImageService-Glide", "onResourceReady->model=" + model + ", dataResource=" + dataResource?.name)
        return false
    }
}
