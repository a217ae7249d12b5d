package com.bi.minivideo.main.music.ui

/**
 * The device's music to upload: a row (or its action button) is picked for upload.
 */
class MusicListAdapter : MusicRowAdapter() {
    private var listener: MusicSelectCallback? = null

    fun setListener(listener: MusicSelectCallback) {
        this.listener = listener
    }

    override fun onPlayClick(music: MusicInfo2) {
        listener?.onPlayClick(music.id, music.playState)
    }

    override fun onActionClick(music: MusicInfo2) {
        listener?.onItemClick(music)
    }

    override fun onRowClick(music: MusicInfo2) {
        listener?.onItemClick(music)
    }
}
