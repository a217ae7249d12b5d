package com.bi.minivideo.main.music.ui

import com.bi.minivideo.main.music.core.IMusicStoreClient

/**
 * The list of the uploaded music: a row's play button (with the state it had), its record button
 * and a row picked (to clip).
 */
interface MusicItemActionListener {
    fun togglePlay(musicId: Long, oldPlayState: IMusicStoreClient.PlayState)

    fun onRecordClick(music: MusicInfo2)

    fun onMusicItemSelected(music: MusicInfo2)
}
