/*
 * Runs as the generic upload's doFinally step after completion, error or dispose, and drops its
 * entry from the in-progress task map.
 */
package com.duowan.bi.utils

import io.reactivex.functions.Action

internal class FileUploadFinishAction(private val params: UploadParams) : Action {
    override fun run() {
        UploadTaskHelper.uploadTaskMap.remove(params.file.absolutePath)
    }
}
