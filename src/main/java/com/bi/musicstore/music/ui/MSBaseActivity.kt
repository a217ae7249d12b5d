/*
 * Base activity that hides the window title and sets up the status bar through ImmersionBar in
 * onCreate. On destroy it releases that bar and stops the shared MSAudioPlayer. Subclasses can
 * call returnResult to send a picked MusicItem back to the caller and close.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.player.MSAudioPlayer
import com.gyf.barlibrary.ImmersionBar

open class MSBaseActivity : AppCompatActivity() {

    private var immersionBar: ImmersionBar? = null

    private fun initStatusBar() {
        immersionBar = ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            fitsSystemWindows(true)
            flymeOSStatusBarFontColor(R.color.music_store_color_666)
            statusBarColor(R.color.music_store_white)
            // Dark status bar icons only exist from API 23, so on older devices the white bar set
            // above is replaced with a half-transparent color.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                statusBarColor(R.color.music_store_status_bar_half_transparent)
            }
            init()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and any setContentView a subclass makes.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        initStatusBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        immersionBar?.destroy()
        // This runs whenever any subclass is destroyed, including on a configuration change, so
        // playback never outlives the screen.
        MSAudioPlayer.stop()
    }

    fun returnResult(music: MusicItem, musicStartTime: Int, musicDuration: Int) {
        val intent = Intent()
        intent.putExtra("music_info", music)
        // A negative value means "not given", so the extra is left out and the caller's
        // getIntExtra default applies. For example, -1 omits "music_start_time", but 0 is still
        // sent.
        if (musicStartTime >= 0) {
            intent.putExtra("music_start_time", musicStartTime)
        }
        if (musicDuration >= 0) {
            intent.putExtra("music_record_duration", musicDuration)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
