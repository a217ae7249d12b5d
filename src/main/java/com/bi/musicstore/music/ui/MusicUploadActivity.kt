package com.bi.musicstore.music.ui

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.adapter.LocalMusicUploadAdapter
import com.bi.musicstore.music.ui.vm.MusicLocalViewModel
import com.bi.musicstore.music.ui.vm.MusicUploadViewModel
import com.bi.musicstore.music.ui.widget.CopyrightDialog
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.dralavo.widget.MultiStatusView
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * 本地音乐列表
 */
class MusicUploadActivity : MSBaseActivity() {
    companion object {
        private const val TAG = "LocalMusicUploadActivity"

        /** 资源可以接受的最短时间 5s */
        private const val MUSIC_MIN_DURATION = 5L * 1000

        /** 资源可以支持的最长时间 MAX_VALUE */
        private const val MUSIC_MAX_DURATION = Long.MAX_VALUE

        /**
         * 启动 当前 Activity
         *
         * @param context 上下文管理器
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, MusicUploadActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var copyrightDialog: CopyrightDialog? = null
    private var progressDialog: MSProgressDialog? = null
    private var statusView: MultiStatusView? = null

    /** 列表适配器 */
    private val adapter = LocalMusicUploadAdapter()

    /**
     * Paths whose upload finished with status 0 in this activity instance; they are kept only in
     * memory and are not saved in the Bundle.
     */
    private val uploadedList: ArrayList<String> by lazy {
        arrayListOf()
    }

    /**
     * Set just before an upload starts and read when status 0 arrives, so only the most recent
     * upload is tracked.
     */
    private var uploadingPath: String? = null

    private val uploadViewModel: MusicUploadViewModel by viewModels()
    private val localViewModel: MusicLocalViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_store_activity_upload)
        initViews()
        initListeners()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissUploadDialog()
        if (copyrightDialog?.isShowing == true) {
            copyrightDialog?.dismiss()
        }
        adapter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Stops any preview playback started by row taps whenever the screen leaves the
        // foreground.
        MSAudioPlayer.stop()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.titleBarTv)?.text = resources.getString(R.string.music_store_upload_title)
        statusView = LayoutInflater.from(this).inflate(R.layout.music_store_multi_status, null) as MultiStatusView
        statusView?.apply {
            setEmptyText(R.string.music_store_local_no_data)
            // Status 1 is shown until the permission result arrives; later code switches it to 0
            // after loading or 2 on denial.
            setStatus(1)
            adapter.setEmptyView(this)
        }
        findViewById<RecyclerView>(R.id.contentRv).apply {
            layoutManager = LinearLayoutManager(this@MusicUploadActivity)
        }
        findViewById<RecyclerView>(R.id.contentRv).adapter = adapter
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.titleBarLeftBtn)?.setOnClickListener {
            finish()
        }
        // The lambda parameter named adapter shadows the field, so the field is reached through
        // this@MusicUploadActivity.
        adapter.setOnItemClickListener { adapter, view, position ->
            (adapter.getItem(position) as MusicItem?)?.let {
                this@MusicUploadActivity.adapter.togglePlayState(it)
            }
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.uploadBt -> {
                    KLog.debug(TAG, "uploadMusic $position")
                    if (MSServices.bizService?.isLogin() == false) { // 未登录，去登录页
                        MSServices.bizService?.gotoLoginPage(this)
                        return@setOnItemChildClickListener
                    }
                    showCopyrightDialog(adapter.getItem(position) as MusicItem?)
                }
            }
        }

        // 监听弹出上传Dialog框的取消事件
        progressDialog?.setOnCancelListener {
            dismissUploadDialog()
            tv.athena.util.toast.ToastUtil.showToast(R.string.music_store_cancel_generate)
            uploadViewModel.cancelPost()
        }

        // 观察上传
        uploadViewModel.postLoadStatus.observe(this) {
            when (it?.status) {
                3 -> { // 开始上传
                    showPostProgress()
                }
                0 -> { // 已经完成了上传
                    // If uploadingPath is null, the success toast still shows but nothing is
                    // recorded.
                    uploadingPath?.let { path -> uploadedList.add(path) }
                    tv.athena.util.toast.ToastUtil.showToast(R.string.music_store_video_post_success)
                    dismissUploadDialog()
                }
                2 -> { // 上传失败
                    dismissUploadDialog()
                    tv.athena.util.toast.ToastUtil.showToast(R.string.music_store_video_post_fail)
                }
                1 -> { // Dialog 弹出框显示进度
                    // The progress value is scaled by 100 and truncated, so 0.427 gives 42.
                    onUpdatePostProgressDialog((it.progress * 100).toInt())
                }
                4 -> { // 取消
                    dismissUploadDialog()
                }
            }
        }

        localViewModel.localMusicListLiveData.observe(this) {
            onLoadLocalMusicSuccess(it)
        }
    }

    private fun initData() {
        // The result handler ignores the request code and re-checks the permission itself.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            632
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reads the current permission state instead of grantResults, so the outcome depends only
        // on whether access is granted now.
        if (PermissionChecker.checkSelfPermission(RuntimeInfo.sAppContext, Manifest.permission.READ_EXTERNAL_STORAGE)
            == PermissionChecker.PERMISSION_GRANTED
        ) {
            localViewModel.loadLocalMusic(MUSIC_MIN_DURATION, MUSIC_MAX_DURATION)
        } else {
            statusView?.setErrorText(R.string.music_store_external_permission)
            statusView?.setStatus(2)
        }
    }

    /**
     * 本地音乐加载成功
     */
    private fun onLoadLocalMusicSuccess(it: List<MusicItem>?) {
        statusView?.setStatus(0)
        adapter.setNewData(it)
    }

    /**
     * 展示上传的进度
     */
    private fun onUpdatePostProgressDialog(progress: Int) {
        // Skips updates once the dialog is dismissed or the activity is destroyed.
        if (progressDialog?.isShowing == true && !isDestroyed) {
            progressDialog?.progress = progress
        }
    }

    /**
     * 弹出版权提示框，用户确认后上传音乐
     */
    private fun showCopyrightDialog(item: MusicItem?) {
        if (isFinishing || isDestroyed) {
            return
        }

        // Each call replaces the reference to any earlier dialog, so onDestroy dismisses only the
        // latest one.
        copyrightDialog = CopyrightDialog(this)
        copyrightDialog?.setBtnClickListener { dialog, which ->
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                uploadMusic(item)
            }
        }
        copyrightDialog?.apply {
            if (!isShowing) {
                show()
            }
        }
    }

    /**
     * 关闭上传进度框
     */
    private fun dismissUploadDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    /**
     * 弹窗新建对话框 展示进度
     */
    private fun showPostProgress() {
        if (isFinishing || isDestroyed) {
            return
        }

        if (progressDialog == null) {
            progressDialog = MSProgressDialog(this)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
        // Message and progress are reset each time because the same dialog instance is reused
        // across uploads.
        progressDialog?.setMessage(R.string.music_store_post_video_ing)
        progressDialog?.progress = 0
        // 监听进度框的取消事件
        progressDialog?.setOnCancelListener {
            dismissUploadDialog()
            tv.athena.util.toast.ToastUtil.showToast(R.string.music_store_cancel_generate)
            uploadViewModel.cancelPost()
        }
        progressDialog?.apply {
            if (!isShowing) {
                show()
            }
        }
    }

    private fun uploadMusic(item: MusicItem?) {
        item?.let {
            // The duplicate check comes first. Empty paths never reach uploadedList because
            // uploadingPath is only set after the emptiness check.
            if (uploadedList.contains(it.musicPath)) {
                tv.athena.util.toast.ToastUtil.showToast(resources.getString(R.string.music_store_upload_music_success))
                return
            }
            if (TextUtils.isEmpty(it.musicPath)) {
                return
            }
            // Recorded before the view model call so the status 0 handler knows which path
            // finished. A second upload started before then would overwrite it.
            uploadingPath = it.musicPath
            uploadViewModel.uploadMusic(it)
        }
    }
}
