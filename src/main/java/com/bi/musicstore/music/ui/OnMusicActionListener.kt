package com.bi.musicstore.music.ui

import com.bi.musicstore.music.MusicItem

/**
 * How the clip panel closed: without a choice (the music and its length in seconds), or with the
 * music, where its chosen part starts and how long it is (ms).
 */
interface OnMusicActionListener {
    fun onMusicActionClose(item: MusicItem, musicDuration: Int)

    fun onMusicActionDone(item: MusicItem, startTime: Int, duration: Int)
}
