package com.bi.minivideo.musicphotoalbum

import io.reactivex.functions.Action
import tv.athena.klog.api.KLog

/**
 * An Action that logs at debug level that font downloading has finished.
 */
internal object FontDownloadFinishAction : Action {

    override fun run() {
        KLog.debug("FilterListFragment", "Font download finish")
    }
}
