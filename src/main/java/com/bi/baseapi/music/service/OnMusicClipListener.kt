package com.bi.baseapi.music.service

/**
 * Told when the music being clipped starts playing.
 */
interface OnMusicClipListener {

    fun onMusicStart()
}
