package com.bi.minivideo.main.event

/**
 * 播放视频事件
 *
 * @param resId 可唯一标识视频的资源 id
 */
data class PlayVideoEvent(val resId: Long)
