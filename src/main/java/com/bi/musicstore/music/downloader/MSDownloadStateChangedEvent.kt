package com.bi.musicstore.music.downloader

import com.bi.musicstore.music.MusicItem
import tv.athena.core.sly.SlyMessage

/**
 * 下载状态改变的事件
 */
class MSDownloadStateChangedEvent(val music: MusicItem) : SlyMessage {
}
