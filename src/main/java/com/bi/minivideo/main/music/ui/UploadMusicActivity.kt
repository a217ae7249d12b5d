/*
 * Hosts the uploaded-music list and the local music picker in one container, swapping them with
 * replace transactions. The activity also receives MusicClipEvent through a Sly subscription that
 * is held from onCreate to onDestroy, and answers it by opening the clip dialog. The chosen music
 * goes back to the caller as a RESULT_OK intent that uses RecordActivity's extra keys.
 * UploadedMusicFragment finds this activity as its UploadMusicNavigator when it attaches.
 */
package com.bi.minivideo.main.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bi.baseui.basecomponent.BaseActivity
import com.bi.baseui.basecomponent.BaseFragment
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.record.RecordActivity
import com.bi.minivideo.main.event.MusicClipEvent
import com.bi.minivideo.utils.FastClickUtils
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import kotlin.math.min

class UploadMusicActivity : BaseActivity(), MusicSelectListener,UploadMusicNavigator {
    private lateinit var uploadedFragment: BaseFragment
    private lateinit var localFragment: BaseFragment

    /**
     * Starts at 20, is replaced in onCreate by the "record_duration" extra that start() writes,
     * and caps the clip length offered in onMusicClipResponse.
     */
    private var recordDuration = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_music)
        setStatusBarColor(R.color.status_bar_color)
        recordDuration = intent.getIntExtra("record_duration", 20)
        uploadedFragment = UploadedMusicFragment.newInstance()
        // The tag check keeps a second uploaded list from being added when the fragment manager
        // already holds one under that tag.
        if (supportFragmentManager.findFragmentByTag("UploadedMusicFragment") == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, uploadedFragment, "UploadedMusicFragment")
                    .commitAllowingStateLoss()
        } else {
            KLog.error("BaseActivity", "find tag not empty onCreate")
        }
        // Created here but only attached by showLocalMusicFragment; onBackPressed reads its
        // isAdded to tell which list is on screen.
        localFragment = LocalMusicSelectFragment.newInstance()
        Sly.subscribe(this )
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this )
    }

    override fun onBackPressed() {
        // From the local list, back returns to the uploaded list instead of closing; when
        // FastClickUtils.isFastClick() is true the screen finishes instead.
        if (localFragment.isAdded) {
            if (FastClickUtils.isFastClick()) {
                finish()
                return
            }
            // Replacing puts the uploaded list back and removes the local picker from the
            // container.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, uploadedFragment, "UploadedMusicFragment")
                    .commitAllowingStateLoss()
        } else {
            finish()
        }
    }

    override fun showLocalMusicFragment() {
        // Ignores taps that FastClickUtils reports as too quick, so one burst of taps triggers at
        // most one swap.
        if (FastClickUtils.isFastClick()) {
            return
        }
        // Both checks are needed so that a repeated call does not replace the local picker with
        // itself while it is shown or pending under its tag.
        if (!localFragment.isAdded && supportFragmentManager.findFragmentByTag("LocalMusicSelectFragment") == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, localFragment,
                    "LocalMusicSelectFragment").commitAllowingStateLoss()
        }
    }

    /**
     * A null musicInfo or a negative startTime or duration leaves that extra out, but the result
     * is still RESULT_OK. For example, (info, -1, 15, s) sends only music_info and
     * music_record_duration=15.
     */
    override fun finishWithResult(musicInfo: MusicInfo2?, startTime: Int, duration: Int, status: Int) {
        val intent = Intent(this, RecordActivity::class.java)
        musicInfo?.run { intent.putExtra("music_info", musicInfo) }
        if (startTime >= 0) {
            intent.putExtra("music_start_time", startTime)
        }
        if (duration >= 0) {
            intent.putExtra("music_record_duration", duration)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onMusicItemChanged(musicInfo: MusicInfo2?, position: Int) {

    }

    @MessageBinding
    fun onMusicClipResponse(args: MusicClipEvent) {
        if (FastClickUtils.isFastClick()) {
            return
        }
        args.let {
            val musicInfo = it.musicInfo
            // A null path makes the safe call yield null, which is not true, so tracks without a
            // usable path never open the clip dialog.
            if (musicInfo != null && musicInfo.musicPath?.isNotEmpty() == true) {
                // The tag lookup keeps a second clip dialog from stacking on one that is already
                // showing.
                if (supportFragmentManager.findFragmentByTag("MusicClipCompoent") == null) {
                    // The duration is divided with integer division before the min. For example,
                    // recordDuration 20 and musicDuration 12500 give min(20, 12) = 12.
                    val clipDialog = MusicClipCompoent.newInstance(musicInfo, min(recordDuration, musicInfo.musicDuration / 1000),
                            this, true, 0)
                    clipDialog.show(supportFragmentManager, "MusicClipCompoent")
                }
                KLog.info("BaseActivity", "onMusicClipResponse path:%s", musicInfo.musicPath)
            }
        }
    }


    companion object {
        /**
         * The caller receives the result in its onActivityResult under requestCode; duration
         * travels as "record_duration", which onCreate reads back.
         */
        fun start(context: Activity, requestCode: Int, duration: Int) {
            val intent = Intent(context, UploadMusicActivity::class.java)
            intent.putExtra("record_duration", duration)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
