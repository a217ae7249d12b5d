package com.bi.musicstore.music

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.bi.musicstore.music.ui.MusicStoreActivity

/**
 * Entry of the music store: opens the store for a result with a launch option, and reads the
 * chosen music (and its clip) back from the result.
 */
class MusicStoreAPI {

    /** Playback state of a music row. */
    enum class PlayState { NORMAL, PLAY, STOP }

    /** Download state of a music file. */
    enum class DownLoadState { NORMAL, DOWNLOADING, FINISH, ERROR }

    /** State of the player preparing a music. */
    enum class PreparedState { NORMAL, PREPARING, ERROR }

    /**
     * The music chosen in the store: the item (its clip in musicClipPath when one was cut), where
     * the chosen part starts and how long it is (ms, -1 when not given).
     */
    class MSResultWrapper(
        @JvmField val item: MusicItem?,
        @JvmField val startTime: Int,
        @JvmField val duration: Int
    )

    companion object {

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, option: MSLaunchOption, requestCode: Int) {
            MSServices.launchOption = option
            fragment.startActivityForResult(Intent(fragment.requireContext(), MusicStoreActivity::class.java), requestCode)
        }

        @JvmStatic
        fun startActivityForResult(activity: Activity, option: MSLaunchOption, requestCode: Int) {
            MSServices.launchOption = option
            activity.startActivityForResult(Intent(activity, MusicStoreActivity::class.java), requestCode)
        }

        /** The chosen music, or null when the store was left without a choice. */
        @JvmStatic
        fun parseActivityResult(resultCode: Int, data: Intent?): MSResultWrapper? {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return null
            }
            val item: MusicItem = data.getParcelableExtra("music_info") ?: return null
            return MSResultWrapper(
                item,
                data.getIntExtra("music_start_time", -1),
                data.getIntExtra("music_record_duration", -1)
            )
        }
    }
}
