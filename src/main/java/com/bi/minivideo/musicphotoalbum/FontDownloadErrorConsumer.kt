package com.bi.minivideo.musicphotoalbum

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

/**
 * Logs a font download failure at debug level and does not rethrow the error.
 */
internal object FontDownloadErrorConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        KLog.debug("FilterListFragment", "Font download error" + throwable)
    }
}
