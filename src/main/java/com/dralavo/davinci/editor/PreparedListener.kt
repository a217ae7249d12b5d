/*
 * Starts the prepared player and sets it to loop; does nothing when the player is null.
 */
package com.dralavo.davinci.editor

import android.media.MediaPlayer

internal object PreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        mp?.run {
            start()
            isLooping = true
        }
    }
}
