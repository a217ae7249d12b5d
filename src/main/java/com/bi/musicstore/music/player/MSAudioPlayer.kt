/*
 * Keeps one app-wide MSPlayerImpl and republishes its callbacks as events via Sly. Each event
 * carries the musicPath and musicItem current when it fires, so it refers to the most recent play
 * call. play records the path and item before starting playback, so failures still name what was
 * requested. destroy releases the player and clears both fields.
 */
package com.bi.musicstore.music.player

import android.net.Uri
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

object MSAudioPlayer {
    private val player = MSPlayerImpl(RuntimeInfo.sAppContext).apply {
        setOnPlayStateChangedListener {
            Sly.postMessage(MSPlayerStateChangedEvent(it, musicPath, musicItem))
        }
        setOnPreparedListener {
            Sly.postMessage(MSPlayerPreparedEvent(musicPath, musicItem))
        }
        setOnSeekCompletedListener {
            Sly.postMessage(MSPlayerSeekCompletedEvent(musicPath, musicItem))
        }
        // The Boolean returned here is not used, because MSPlayerImpl returns false to MediaPlayer
        // itself.
        setOnErrorListener { _, what, _ ->
            Sly.postMessage(MSPlayerErrorEvent(what, musicPath, musicItem))
            false
        }
    }

    val playState: Int
        get() = player.playState
    /**
     * -1 when no MediaPlayer exists yet, such as before the first play or after destroy.
     */
    val duration: Int
        get() = player.getDuration() ?: -1
    var musicPath: String? = null
        private set
    var musicItem: MusicItem? = null
        private set

    fun destroy() {
        player.destroy()
        musicItem = null
        musicPath = null
    }

    fun getDuration(musicPath: String): Int {
        return player.getDuration(musicPath)
    }

    fun play(musicPath: String?, item: MusicItem?) {
        // The fields are set first so that the error event in the catch block names this request.
        try {
            this.musicPath = musicPath
            this.musicItem = item
            // The item is marked PLAY before playback is known to succeed.
            this.musicItem?.playState = MusicStoreAPI.PlayState.PLAY
            player.play(Uri.parse(musicPath))
        }catch (exception: Exception){
            exception.printStackTrace()
            // Exceptions from parsing the path, setting the source or a synchronous prepare end
            // here.
            Sly.postMessage(MSPlayerErrorEvent(-93, this.musicPath, this.musicItem))
        }
    }

    fun seekTo(durationMs: Int) {
        player.seekTo(durationMs)
    }

    fun setVolume(leftVolume: Float, rightVolume: Float) {
        player.setVolume(leftVolume, rightVolume)
    }

    /**
     * The item is marked STOP even when the player was not in state 1 and so does nothing.
     */
    fun stop() {
        musicItem?.playState = MusicStoreAPI.PlayState.STOP
        player.stop()
    }

    /**
     * Stops only if path equals the current path. When no path is current, nothing happens even
     * for a null argument.
     */
    fun stopMusicByPath(path: String?) {
        musicPath?.let {
            if (it == path) {
                stop()
            }
        }
    }
}
