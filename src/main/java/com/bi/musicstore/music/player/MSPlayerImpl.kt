/*
 * Wraps one looping MediaPlayer that is created on first play and rebuilt after destroy. play
 * resets the player, sets the new source and prepares it: synchronously for local URIs,
 * asynchronously for http or https. Playback starts inside the prepared callback. Every playState
 * change goes through setState, which notifies the state listener. The other listeners are read
 * when each event fires, so they can be set before or after play. Volume is cached so that a newly
 * built player starts at the last requested level.
 */
package com.bi.musicstore.music.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import java.util.Locale
import tv.athena.klog.api.KLog

class MSPlayerImpl(val context: Context) {

    companion object {
        private const val TAG = "MSPlayerImpl"
    }

    // 0 = initial/released, 1 = playing, 2 = stopped
    var playState = 0
        private set
    private var leftVolume: Float = 1f
    private var rightVolume: Float = 1f

    private var mediaPlayer: MediaPlayer? = null

    private var isNetMusic: Boolean = false

    private var onPlayStateChangedListener: ((state:Int) -> Unit)? = null
    private var onPreparedListener: MediaPlayer.OnPreparedListener? = null
    private var onSeekCompleteListener: MediaPlayer.OnSeekCompleteListener? = null
    private var onErrorListener: MediaPlayer.OnErrorListener? = null

    /**
     * playState is set directly here, so the state listener is not notified.
     */
    private fun initPlayer() {
        playState = 0
        mediaPlayer = MediaPlayer().apply {
            setVolume(leftVolume, rightVolume)
            // Looping means playback never ends by itself. Only stop or destroy ends it.
            isLooping = true
            setOnPreparedListener {
                start()
                onPreparedListener?.onPrepared(it)
            }
            setOnSeekCompleteListener {
                onSeekCompleteListener?.onSeekComplete(it)
            }
            // Logs the error and forwards it. It then returns false whatever the forwarded
            // listener answers.
            setOnErrorListener { mp, what, extra ->
                KLog.error(
                    TAG,
                    "init() called with: mp = $mp, what = $what, extra = $extra"
                )

                onErrorListener?.onError(mp, what, extra)
                false
            }
        }
    }

    private fun isNetwork(uri: Uri): Boolean {
        return when(uri.scheme?.lowercase(Locale.US)){
            "http", "https" -> true
            else->false
        }
    }

    private fun setState(state: Int) {
        playState = state
        onPlayStateChangedListener?.invoke(state)
    }

    /**
     * A stop that fails from a wrong state is printed, and release still runs. State 0 is reported
     * even when there was no player.
     */
    fun destroy() {
        mediaPlayer?.apply {
            try {
                stop()
            } catch (throwable: IllegalStateException) {
                throwable.printStackTrace()
            }
            release()
            mediaPlayer = null
        }
        setState(0)
    }

    fun getDuration(): Int? {
        return mediaPlayer?.duration
    }

    /**
     * Uses a separate player, so current playback is not affected. prepare blocks the caller. The
     * player is released in finally even on failure, and any Throwable gives -1.
     */
    fun getDuration(musicPath: String): Int {
        var duration: Int
        try {
            val mediaPlayer = MediaPlayer()
            duration = try {
                mediaPlayer.setDataSource(musicPath)
                mediaPlayer.prepare()
                mediaPlayer.duration
            } finally {
                mediaPlayer.release()
            }
        }catch (throwable: Throwable){
            throwable.printStackTrace()
            duration = -1
        }
        return duration
    }

    fun play(uri: Uri) {
        isNetMusic = isNetwork(uri)
        if (mediaPlayer == null) {
            initPlayer()
        }
        // reset returns the player to idle so a new data source can be set. Errors before it are
        // printed and ignored. Failures in setDataSource or prepare reach the caller.
        mediaPlayer?.apply {
            try {
                if (playState == 1) {
                    stop()
                }
                reset()
            }catch (throwable: Throwable){
                throwable.printStackTrace()
            }
            setDataSource(context, uri)
            if(isNetMusic){
                prepareAsync()
            }else{
                prepare()
            }
        }
        // State 1 is reported as soon as preparation is requested. For network URIs this is before
        // any sound starts.
        setState(1)
    }

    /**
     * Does nothing without a player. Completion arrives through onSeekCompleteListener.
     */
    fun seekTo(durationMs: Int) {
        mediaPlayer?.apply {
            seekTo(durationMs)
        }
    }

    fun setOnErrorListener(listener: MediaPlayer.OnErrorListener) {
        this.onErrorListener = listener
    }

    fun setOnPlayStateChangedListener(listener: (state:Int) -> Unit) {
        this.onPlayStateChangedListener = listener
    }

    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        this.onPreparedListener = listener
    }

    fun setOnSeekCompletedListener(listener: MediaPlayer.OnSeekCompleteListener) {
        this.onSeekCompleteListener = listener
    }

    fun setVolume(left: Float, right: Float) {
        this.leftVolume = left
        this.rightVolume = right
        mediaPlayer?.apply {
            setVolume(this@MSPlayerImpl.leftVolume, this@MSPlayerImpl.rightVolume)
        }
    }

    /**
     * Acts only in state 1. State 2 is reported even when no MediaPlayer exists.
     */
    fun stop() {
        if (playState == 1) {
            mediaPlayer?.apply {
                try {
                    stop()
                } catch (throwable: IllegalStateException) {
                    // Still preparing: reset cancels the pending prepare.
                    reset()
                }
            }
            setState(2)
        }
    }
}
