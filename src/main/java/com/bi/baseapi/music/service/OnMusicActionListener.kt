package com.bi.baseapi.music.service

import com.bi.musicstore.music.MusicItem

/**
 * Told how the music clip panel closed: without a choice, or with the music and its clip.
 */
interface OnMusicActionListener {

    fun onMusicActionClose(music: MusicItem, musicDuration: Int)

    fun onMusicActionDone(music: MusicItem, musicStartTime: Int, musicDuration: Int, tabId: Int)
}
