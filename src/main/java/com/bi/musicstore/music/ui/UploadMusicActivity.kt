/*
 * Screen for choosing music to record with. It swaps two fragments in R.id.fragment_container: the
 * uploaded list, which is shown first, and a local-music selector. A MusicClipEvent received over
 * Sly opens a clip dialog. The selection comes back through onMusicSelected, which returns the
 * chosen data in the activity result and finishes. The activity subscribes to Sly in onCreate and
 * unsubscribes in onDestroy. Callers launch it with start(), which passes the record duration.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bi.baseapi.music.service.MusicSelectListener
import com.bi.minivideo.main.music.ui.MusicInfo2
import com.bi.baseui.basecomponent.BaseActivity
import com.bi.baseui.basecomponent.BaseFragment
import com.bi.musicstore.R
import com.bi.musicstore.music.event.MusicClipEvent
import com.bi.musicstore.music.util.ClickFilter
import com.gyf.barlibrary.ImmersionBar
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

class UploadMusicActivity : BaseActivity(), UploadMusicHost, MusicSelectListener {
    private lateinit var mUploadedFragment: BaseFragment
    private lateinit var mLocalFragment: BaseFragment
    private var mStatusBarHelper: ImmersionBar? = null
    /**
     * Defaults to 20 when the launching intent has no record_duration extra.
     */
    var recordDuration = 20
        private set

    private fun initStatusBar() {
        mStatusBarHelper = ImmersionBar.with(this)
        mStatusBarHelper?.statusBarDarkFont(true)
        mStatusBarHelper?.fitsSystemWindows(true)
        mStatusBarHelper?.flymeOSStatusBarFontColor(R.color.ms_color_666)
        mStatusBarHelper?.statusBarColor(R.color.white)
        // Below API 23 this second statusBarColor call replaces the white color set above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mStatusBarHelper?.statusBarColor(R.color.ms_color_status_bar_half_transparent)
        }
        mStatusBarHelper?.init()
    }

    /**
     * Local selections need no handling here, so this does nothing.
     */
    override fun onLocalMusicSelected(data: MusicInfo2?, localStartTime: Int) {
    }

    override fun onMusicSelected(
        data: MusicInfo2?,
        startTime: Int,
        recordDuration: Int,
        localStartTime: Int
    ) {
        // The extras are added only when valid: a null music or a negative time or duration is
        // left out of the result intent.
        setResult(Activity.RESULT_OK, Intent().apply {
            setClassName(
                this@UploadMusicActivity,
                "com.bi.minivideo.main.camera.record.RecordActivity"
            )
            if (data != null) {
                putExtra("music_info", data)
            }
            if (startTime >= 0) {
                putExtra("music_start_time", startTime)
            }
            if (recordDuration >= 0) {
                putExtra("music_record_duration", recordDuration)
            }
        })
        finish()
    }

    override fun showLocalMusicSelect() {
        // Rapid repeated taps are ignored.
        if (ClickFilter.isFastClick()) {
            return
        }
        // Both checks are needed, so a fragment that is still pending or already attached under
        // the tag is not added twice.
        if (mLocalFragment.isAdded || supportFragmentManager.findFragmentByTag("LocalMusicSelectFragment") != null) {
            return
        }
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container, mLocalFragment, "LocalMusicSelectFragment"
        ).commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // Back from the local selector returns to the uploaded list, unless ClickFilter reports a
        // fast click, in which case the activity closes.
        if (mLocalFragment.isAdded) {
            if (ClickFilter.isFastClick()) {
                finish()
            } else {
                supportFragmentManager.beginTransaction().replace(
                    R.id.fragment_container, mUploadedFragment, "UploadedMusicFragment"
                ).commitAllowingStateLoss()
            }
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_music)
        initStatusBar()

        // The value is later used to cap the clip length in the dialog.
        recordDuration = intent.getIntExtra("record_duration", 20)

        mUploadedFragment = UploadedMusicFragment.newInstance()
        // The fragment is added only when none exists under this tag.
        if (supportFragmentManager.findFragmentByTag("UploadedMusicFragment") == null) {
            supportFragmentManager.beginTransaction().add(
                R.id.fragment_container,
                mUploadedFragment, "UploadedMusicFragment"
            ).commitAllowingStateLoss()
        } else {
            KLog.error("BaseActivity", "find tag not empty onCreate")
        }

        mLocalFragment = LocalMusicSelectFragment.newInstance()
        Sly.subscribe(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
        mStatusBarHelper?.destroy()
    }

    @MessageBinding
    fun onMusicClipResponse(args: MusicClipEvent) {
        if (ClickFilter.isFastClick()) {
            return
        }

        args.musicInfo?.apply {
            // A clip dialog opens only for music that has a non-empty path, and only when no
            // dialog is already shown under its tag.
            this.takeIf { !it.musicPath.isNullOrEmpty() }?.let {
                if (supportFragmentManager.findFragmentByTag("MusicClipCompoent") == null) {
                    val dialog = MusicClipCompoent.newInstance(
                        this,
                        Math.min(recordDuration, musicDuration / 1000),
                        this@UploadMusicActivity, true, 0
                    )
                    dialog.show(supportFragmentManager, "MusicClipCompoent")
                }
                KLog.info("BaseActivity", "onMusicClipResponse path:%s", musicPath)
            }
        }
    }

    companion object {

        fun start(activity: Activity, requestCode: Int, duration: Int) {
            val intent = Intent(activity, UploadMusicActivity::class.java)
            intent.putExtra("record_duration", duration)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
