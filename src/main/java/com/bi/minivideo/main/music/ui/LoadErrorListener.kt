/*
 * Handles errors from the uploaded-music live query by showing the data_error toast and logging
 * the throwable under the UploadedMusicFragment tag.
 */
package com.bi.minivideo.main.music.ui

import com.bi.baseui.utils.ToastUtil
import com.bi.minivideo.main.R
import io.objectbox.reactive.ErrorObserver
import tv.athena.klog.api.KLog

internal object LoadErrorListener : ErrorObserver {
    override fun onError(error: Throwable) {
        ToastUtil.showToast(R.string.data_error)
        KLog.error("UploadedMusicFragment", "loadUploadedData", error)
    }
}
