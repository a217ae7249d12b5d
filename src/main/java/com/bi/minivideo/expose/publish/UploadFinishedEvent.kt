package com.bi.minivideo.expose.publish

import com.bi.minivideo.opt.LocalVideo
import tv.athena.core.sly.SlyMessage

/**
 * A publish ended: result 1 when the video was published.
 */
class UploadFinishedEvent(val video: LocalVideo?, val result: Int) : SlyMessage
