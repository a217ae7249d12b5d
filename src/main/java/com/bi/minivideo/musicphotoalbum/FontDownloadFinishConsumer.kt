package com.bi.minivideo.musicphotoalbum

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

/**
 * Logs each finished font download item at debug level; a null item is logged as the text null.
 */
internal object FontDownloadFinishConsumer : Consumer<Any> {

    override fun accept(o: Any?) {
        KLog.debug("FilterListFragment", "One Font download finish" + o)
    }
}
