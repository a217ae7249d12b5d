/*
 * Logs media player errors under the guide activity's tag; returning false reports the error as
 * unhandled, so the player then calls its completion listener.
 */
package com.dralavo.davinci.editor

import android.media.MediaPlayer
import com.dralavo.davinci.util.DavinciLog

internal object ErrorListener : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        DavinciLog.instance.error("DavinciGuideActivity", "Video View onError: what=$what,extra=$extra")
        return false
    }
}
