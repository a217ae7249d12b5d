package com.bi.baseapi.music.service

import com.bi.musicstore.music.MusicItem
import tv.athena.core.sly.SlyMessage

/**
 * A music download changed state; music carries its state and, when finished, its path.
 */
class MusicDownloadStateEvent(val music: MusicItem?) : SlyMessage
