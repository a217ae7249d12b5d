package com.bi.musicstore.music.ui.adapter

import com.bi.musicstore.music.MusicItem

/**
 * A music row asks for the clip panel of its music.
 */
interface OnMusicClipListener {
    fun onClipClick(item: MusicItem)
}
