package com.bi.minivideo.main.music.ui

import com.bi.minivideo.main.music.core.IMusicStoreClient

/**
 * The list of the device's music to upload: a row's play button (with the state it had) and a
 * row picked for upload.
 */
interface MusicSelectCallback {
    fun onPlayClick(musicId: Long, oldPlayState: IMusicStoreClient.PlayState)

    fun onItemClick(music: MusicInfo2)
}
