/*
 * Pairs the per-file UploadInfo list with overall progress and flags for completion and session
 * retrieval.
 */
package com.bi.basesdk.oss

data class UploadResult(val infos: List<UploadInfo>,
                        var progress: Int,
                        /**
                         * 上传结束
                         */
                        var isFinished: Boolean = false,
                        var isGetSession: Boolean = false)
