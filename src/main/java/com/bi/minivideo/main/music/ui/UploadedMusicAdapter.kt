package com.bi.minivideo.main.music.ui

import com.bi.minivideo.main.music.core.IMusicStoreClient
import com.bi.minivideo.main.music.core.IMusicStoreCore
import tv.athena.core.axis.Axis

/**
 * The music the user uploaded: the action button records with a music, a row click clips it.
 */
class UploadedMusicAdapter : MusicRowAdapter() {
    private var listener: MusicItemActionListener? = null
    private var currentMusicId = -1L

    fun setListener(listener: MusicItemActionListener) {
        this.listener = listener
    }

    /** The music whose play button was used last. */
    fun setCurrentMusicId(musicId: Long) {
        currentMusicId = musicId
    }

    fun updatePlayState(musicId: Long, playState: IMusicStoreClient.PlayState) {
        setPlayState(musicId, playState)
    }

    /** Stops the music whose play button was used last, when it plays. */
    fun stopPlay() {
        val music = findMusicById(currentMusicId)
        if (music != null && music.playState == IMusicStoreClient.PlayState.PLAY) {
            music.playState = IMusicStoreClient.PlayState.STOP
            Axis.getService(IMusicStoreCore::class.java)?.playMusic(music.musicPath, false)
            refreshItem(music.id)
        }
    }

    override fun onPlayClick(music: MusicInfo2) {
        listener?.togglePlay(music.id, music.playState)
    }

    override fun onActionClick(music: MusicInfo2) {
        listener?.onRecordClick(music)
    }

    override fun onRowClick(music: MusicInfo2) {
        listener?.onMusicItemSelected(music)
    }
}
