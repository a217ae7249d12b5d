/*
 * Shows a recorded video, given by its file path, and lets the user save it to the gallery or
 * share it. The path comes from the video_path extra. initViews rejects an empty path and sets up
 * the views and the preview fragment, then initData loads an ad. The share button opens
 * SystemShareDialog, whose callback picks a route by package name or link key. Some targets
 * receive the file directly; others save it to the gallery first and offer to launch the target
 * app. Two activity-result codes are routed to the Tencent SDK, which reports back to
 * shareListener.
 */
package com.duowan.bi.record

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.duowan.bi.BaseActivity
import com.duowan.bi.R
import com.duowan.bi.entity.ShareEntity
import com.duowan.bi.statistics.StatisticsUtil
import com.duowan.bi.tool.localvideoedit.MaterialPreviewFragment
import com.duowan.bi.utils.FileActionUtils
import com.duowan.bi.utils.FileUtils
import com.duowan.bi.utils.ShareUtil
import com.duowan.bi.view.ConfirmDialog2
import com.duowan.bi.view.MaterialEditResultADLayout
import com.duowan.bi.view.SystemShareDialog
import com.duowan.bi.view.ToastUtil
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.video.yplayer.YVideoPlayer
import java.io.File
import kotlin.jvm.JvmField

/**
 * 录像结果activity
 */
@Route(path = "/record/result")
class RecordResultActivity : BaseActivity(), View.OnClickListener {

    /**
     * These lateinit views are assigned only in initViews, after the empty-path check.
     */
    private lateinit var mEditResultADLayout: MaterialEditResultADLayout
    private lateinit var mShareTv: TextView
    private lateinit var mSave: TextView

    private var isSaved = false

    /**
     * 视频路径
     */
    @JvmField
    @Autowired(name = "video_path")
    var videoPath = ""

    override fun getPageId(): Int = 5

    companion object {}

    /**
     * Uses views assigned in initViews, so that method must have run and passed the path check
     * first.
     */
    override fun bindListeners() {
        mShareTv.setOnClickListener(this)
        mSave.setOnClickListener(this)
    }

    /**
     * 绑定分享对话框
     */
    private fun showShareDialog() {
        // Without an existing file nothing happens: no dialog and no message.
        if (videoPath != null && File(videoPath).exists()) {
            // Releases all YVideoPlayer instances before the dialog opens.
            YVideoPlayer.releaseAllVideos()
            SystemShareDialog(this, "", null, ShareEntity.SHARE_FROM_RECORD_RESULT)?.apply {
                setDouyinVisible(true)
                setBiCommunityVisibility(View.GONE)
                // The callback receives a package name or a link key. Empty values are ignored,
                // and the callback returns null on every path.
                setShareCallback { packageName ->
                    if (!TextUtils.isEmpty(packageName)) {
                        when (packageName) {
                            "com.tencent.mm", "com.tencent.mobileqq" -> {
                                // shareVideo hands the file to the chosen app. An
                                // ActivityNotFoundException, such as when that app is absent, ends
                                // in an error toast and skips the statistics event.
                                try {
                                    ShareUtil.shareVideo(this@RecordResultActivity, File(videoPath), packageName)
                                    isSaved = true
                                    if ("com.tencent.mm" == packageName) {
                                        StatisticsUtil.onEvent("MaterialLocalVideoResultShareBtnClick", "微信好友")
                                    } else {
                                        StatisticsUtil.onEvent("MaterialLocalVideoResultShareBtnClick", "QQ好友")
                                    }
                                } catch (ex: ActivityNotFoundException) {
                                    ex.printStackTrace()
                                    ToastUtil.showError("启动失败！")
                                }
                            }
                            "link_qzone_share" -> {
                                StatisticsUtil.onEvent("MaterialLocalVideoResultShareBtnClick", "QQ空间")
                                // Here the event is logged first and the file is saved while the
                                // dialog is built; the message asks the user to upload it
                                // themselves.
                                ConfirmDialog2(this@RecordResultActivity).let { qqDialog ->
                                    saveVideoToGallery()
                                    qqDialog.setMessage("已保存视频到相册\n请到QQ空间上传视频来分享哦！")
                                    qqDialog.setPositiveButtonText("去QQ分享")
                                    qqDialog.setNegativeButtonText("取消")
                                    // which == 1 is taken as the positive button: it launches the
                                    // app and leaves the dialog open, while any other button
                                    // dismisses it.
                                    qqDialog.setOnButtonClickListener { dialog, which ->
                                        if (which == 1) {
                                            try {
                                                // getLaunchIntentForPackage gives null when the app
                                                // has no launch entry. The exception that follows is
                                                // caught, and the toast asks for a manual share.
                                                startActivity(packageManager.getLaunchIntentForPackage("com.tencent.mobileqq"))
                                            } catch (e: Exception) {
                                                Toast.makeText(this@RecordResultActivity, "请手动打开QQ空间进行分享", Toast.LENGTH_LONG).show()
                                            }
                                        } else {
                                            dialog.dismiss()
                                        }
                                    }
                                    qqDialog.show()
                                }
                            }
                            "link_moment_share" -> {
                                // Same flow as the link_qzone_share branch, except the file is
                                // saved before the dialog is built and no statistics event is
                                // sent.
                                saveVideoToGallery()
                                ConfirmDialog2(this@RecordResultActivity).let { momentDialog ->
                                    momentDialog.setMessage("已保存视频到相册\n请到朋友圈上传视频来分享哦！")
                                    momentDialog.setPositiveButtonText("去微信分享")
                                    momentDialog.setNegativeButtonText("取消")
                                    momentDialog.setOnButtonClickListener(object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            if (which == 1) {
                                                try {
                                                    startActivity(packageManager.getLaunchIntentForPackage("com.tencent.mm"))
                                                } catch (e: Exception) {
                                                    Toast.makeText(this@RecordResultActivity, "请手动打开朋友圈进行分享", Toast.LENGTH_LONG).show()
                                                }
                                            } else {
                                                dialog.dismiss()
                                            }
                                        }
                                    })
                                    momentDialog.show()
                                }
                            }
                            "com.smile.gifmaker" -> {
                                StatisticsUtil.onEvent("MaterialLocalVideoResultShareBtnClick", "快手")
                                FileActionUtils.shareVideoToKuaishou(this@RecordResultActivity, File(videoPath))
                            }
                            "com.ss.android.ugc.aweme" -> {
                                StatisticsUtil.onEvent("MaterialLocalVideoResultShareBtnClick", "抖音")
                                ShareUtil.shareVideoToDouyin(this@RecordResultActivity, videoPath)
                            }
                            else -> {

                            }
                        }
                    }
                    null
                }
            }?.show()
        }

    }

    /**
     * Shared by the save button and both link-share branches, so each of those writes a copy to
     * the gallery.
     */
    private fun saveVideoToGallery() {
        FileUtils.saveToGallery(this@RecordResultActivity, File(videoPath))
        ToastUtil.showSuccess("保存成功")
    }

    public override fun initViews(): Boolean {
        // Reads the extra directly, so the path does not depend on whether ARouter.inject in
        // onCreate has run yet.
        videoPath = intent.getStringExtra("video_path") ?: ""
        if (TextUtils.isEmpty(videoPath)) {
            // An empty path closes the page before any lateinit view is assigned.
            finish()
            return false
        }
        setContentView(R.layout.activity_record_result)
        mEditResultADLayout = findViewById(R.id.record_result_ad_layout)
        mShareTv = findViewById(R.id.share_btn)
        mSave = findViewById(R.id.save_btn)
        // commitAllowingStateLoss lets the preview fragment be attached even after the state has
        // been saved, where commit would throw.
        supportFragmentManager.beginTransaction().replace(R.id.video_fl, MaterialPreviewFragment.newInstance(videoPath, null)).commitAllowingStateLoss()
        return true
    }

    override fun initData() {
        videoPath = intent.getStringExtra("video_path") ?: ""
        // Repeats the path check so that loadAd never touches mEditResultADLayout when initViews
        // quit before assigning it.
        if (TextUtils.isEmpty(videoPath)) {
            finish()
            return
        }
        mEditResultADLayout.loadAd()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the @Autowired videoPath from the route's extras.
        ARouter.getInstance().inject(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result of these two request codes, a cancel included, is passed to the Tencent SDK
        // along with shareListener.
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.share_btn -> showShareDialog()
            // Saving needs no confirmation, and each tap saves again.
            R.id.save_btn -> saveVideoToGallery()
            else -> {

            }
        }
    }

    /**
     * 分享监听
     */
    class ShareListener : IUiListener {

        /**
         * The listener only shows toasts and, as a nested class, holds no reference to the
         * activity.
         */
        override fun onComplete(response: Any) {
            ToastUtil.showSuccess("分享完成")
        }

        override fun onCancel() {
            ToastUtil.showInfo("分享取消了")
        }

        override fun onError(e: UiError) {
            ToastUtil.showError("分享错误")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the players here too, since the page may close without the share dialog ever
        // opening.
        YVideoPlayer.releaseAllVideos()
        // The ad layout stays unassigned when initViews finished early on an empty path.
        if (::mEditResultADLayout.isInitialized) {
            mEditResultADLayout.destroyAd()
        }
    }

    /**
     * 分享监听
     */
    private val shareListener = ShareListener()


}
