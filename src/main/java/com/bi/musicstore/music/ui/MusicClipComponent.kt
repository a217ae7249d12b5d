/*
 * Shows a bottom-anchored dialog where the user scrolls a waveform to choose where a fixed-length
 * clip starts in a music track, while MSAudioPlayer plays the track. onCreate reads the MusicItem
 * and clip length from the arguments and measures the track's duration. onViewCreated then sets up
 * the MusicWaveLayout, the buttons, playback, the beat config request and the cached beat data.
 * Scroll callbacks keep musicStartPosition, the time labels and the playback position in step.
 * Confirming either reports the start at once or, when launchOption.needRealClip is set, first
 * crops the file behind a progress dialog; clearEnv then drops the listener.
 */
package com.bi.musicstore.music.ui

import android.app.Dialog
import android.content.DialogInterface
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.beat.MSBeatManager
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.widget.BaseDialogFragment
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.ui.widget.MusicWaveLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstore.music.utils.MyMusicCropper
import com.bi.musicstore.music.utils.NoDoubleClickListener
import com.ycloud.api.process.IMediaListener
import io.reactivex.disposables.Disposable
import java.security.InvalidParameterException
import tv.athena.klog.api.KLog
import tv.athena.util.common.SizeUtils
import tv.athena.util.common.ScreenUtils

class MusicClipComponent : BaseDialogFragment(), MusicWaveLayout.OnMusicScrollListener {

    private var musicItem: MusicItem? = null
    private var musicPath: String? = null
    /**
     * Clip length in seconds from the arguments; Bundle.getLong yields 0 when the key is absent.
     */
    private var clipDurationS = 0L
    /**
     * Track length in milliseconds; stays 0 when getDuration cannot read the file's metadata.
     */
    private var musicDurationMs = 0L
    private var musicCropper: MyMusicCropper? = null
    private var onActionListener: OnMusicActionListener? = null
    /**
     * Chosen clip start in milliseconds, written by onMusicScrolling; initStartMusic treats any
     * value above 0 as a position to scroll back to.
     */
    private var musicStartPosition = 0
    /**
     * Cropper callbacks are posted through this main-looper handler so that the dialogs, the
     * fragment and the listener are handled on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var progressDialog: MSProgressDialog? = null

    /**
     * Set once initStartMusic or the first finished scroll has called play; after that a finished
     * scroll only seeks. The play in initMusicUI does not set it.
     */
    private var hasPlayMusic = false

    private var defaultConfigDisposable: Disposable? = null
    private var beatConfigDisposable: Disposable? = null

    companion object {
        const val TAG = "MusicClipComponent"
        const val KEY_MUSIC_ITEM = "key_music_item"
        const val KEY_CLIP_DURATION_S = "key_clip_duration_s"
        const val KEY_CATEGORY_ID = "key_category_id"

        /**
         * The listener is set on the instance rather than stored in the arguments, so a fragment
         * the system recreates from its arguments starts with no listener.
         */
        fun newInstance(
            musicItem: MusicItem?,
            clipDurationS: Long,
            listener: OnMusicActionListener?
        ): MusicClipComponent {
            return MusicClipComponent().also {
                it.setOnMusicActionListener(listener)
                it.arguments = Bundle().apply {
                    putParcelable(KEY_MUSIC_ITEM, musicItem)
                    putLong(KEY_CLIP_DURATION_S, clipDurationS)
                }
            }
        }
    }

    /**
     * Dismissing by back press stops playback, as the cancel button does.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        MSAudioPlayer.stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar)
        arguments?.let {
            musicItem = it.getParcelable(KEY_MUSIC_ITEM)
            clipDurationS = it.getLong(KEY_CLIP_DURATION_S)
        }
        // Throws when the item or its path is missing, so the dialog cannot open without a file to
        // play.
        if (musicItem?.musicPath == null) {
            throw InvalidParameterException("music item or path is null.")
        }
        musicPath = musicItem!!.musicPath
        // A null result from a failed metadata read leaves musicDurationMs at 0.
        var duration: Long? = getDuration(musicPath)
        duration?.let {
            musicDurationMs = it
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.run {
            setWindowAnimations(R.style.MusicStoreClipDialogAnimation)
            setBackgroundDrawableResource(android.R.color.transparent)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The window starts non-focusable and becomes focusable only in onStart, after
            // the immersive system UI flags have been applied to the decor view.
            setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            // The window is a strip of fixed 172dp height across the full width, pinned to the
            // bottom.
            val dialogHeight = SizeUtils.dp2px(172f)
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                dialogHeight
            )
            setGravity(Gravity.BOTTOM)
        }
        // Applies the full-screen and immersive flags before the dialog is first shown.
        setImmersiveSticky(dialog.window)
        return dialog
    }

    /**
     * The default argument reads the fragment's current dialog window, so onResume can call this
     * with no argument.
     */
    private fun setImmersiveSticky(window: Window? = dialog?.window) {
        if (window != null) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val decorView = window.decorView
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.music_store_dialog_clip, container, false)
    }

    /**
     * initViews must run before initMusicUI and initMusicData, since they rely on the wave view
     * already holding the scroll listener and clip length.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
        initMusicUI()
        MSBeatManager.checkBeatConfig(musicItem)
        initMusicData()
    }

    /**
     * Sets the dim to 0.7 and clears FLAG_NOT_FOCUSABLE, which onCreateDialog set, so the dialog
     * takes input only once it is started.
     */
    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            window?.run {
                val params = attributes
                params.dimAmount = 0.7f
                attributes = params
                clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val waveView = view?.findViewById<MusicWaveLayout>(R.id.waveView)
        waveView?.resume()
        // Re-applies the immersive flags on every resume.
        setImmersiveSticky()
    }

    override fun onStop() {
        super.onStop()
        val waveView = view?.findViewById<MusicWaveLayout>(R.id.waveView)
        waveView?.stop(true)
    }

    private fun initViews() {
        val waveView = view?.findViewById<MusicWaveLayout>(R.id.waveView)
        waveView?.run {
            setOnMusicScrollListener(this@MusicClipComponent)
            // The wave view receives the clip length in seconds.
            setCutMusicDuring(clipDurationS.toInt())
            setOnePageWidth(ScreenUtils.getScreenWidth())
        }
    }

    private fun initListeners() {

        val cancelBtn = view?.findViewById<ImageView>(R.id.cancelBtn)
        cancelBtn?.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                MSAudioPlayer.stop()
                // Reports the whole track's length in seconds, not the clip's length; for example
                // 185400 ms is truncated to 185.
                onActionListener?.onMusicActionClose(musicItem!!, (musicDurationMs / 1000).toInt())
                clearEnv()
                hide()
            }
        })

        val actionBtn = view?.findViewById<ImageView>(R.id.actionBtn)
        actionBtn?.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // Nothing happens on confirm while no listener is set, including after clearEnv
                // has run.
                if (onActionListener != null) {
                    MSAudioPlayer.stop()
                    // Like close, done reports the full track length in whole seconds, with the
                    // start in milliseconds.
                    val durationS = musicDurationMs / 1000
                    if (MSServices.launchOption.needRealClip) {
                        // Passes the start in milliseconds and the clip length in seconds;
                        // startCrop converts the start to seconds.
                        startCrop(musicPath, musicStartPosition, clipDurationS.toInt())
                    } else {
                        onActionListener?.onMusicActionDone(
                            musicItem!!,
                            musicStartPosition,
                            durationS.toInt()
                        )
                        clearEnv()
                        hide()
                    }

                }
            }
        })
    }

    /**
     * Skips when the host activity is gone or finishing. The single progress dialog is created
     * once, then reset to 0 and shown on each call.
     */
    private fun showProgressDialog() {
        val parent = activity ?: return
        if (parent.isDestroyed || parent.isFinishing) {
            return
        }

        if (progressDialog == null) {
            progressDialog = MSProgressDialog(parent)
            progressDialog?.setMessage(null)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
        progressDialog?.progress = 0
        progressDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    private fun startCrop(inputPath: String?, startTime: Int, durationTime: Int) {
        // A new cropper replaces any earlier one on each crop; onDestroy cancels and releases only
        // the latest.
        musicCropper = MyMusicCropper()
        musicCropper?.setMediaListener(object : IMediaListener {
            override fun onError(errorCode: Int, errorMessage: String?) {
                KLog.debug(TAG, "onError() called with: p0 = $errorCode, p1 = $errorMessage")
                // On failure: show a toast, dismiss the progress dialog, close this dialog if it
                // is still added, then drop the listener without reporting to it.
                handler.post {
                    tv.athena.util.toast.ToastUtil.showToast(R.string.music_store_crop_music_fail)
                    if (progressDialog != null && progressDialog?.isShowing == true) {
                        progressDialog?.dismiss()
                    }
                    if (isAdded) {
                        hide()
                    }
                    clearEnv()
                }
            }

            override fun onProgress(progress: Float) {
                handler.post {
                    // The fraction is scaled to a percentage and truncated, e.g. 0.425 becomes 42.
                    progressDialog?.progress = (progress * 100).toInt()
                }
            }

            override fun onEnd() {
                // On success: hide the progress dialog, report done with the same start and
                // full-track duration as the no-crop path, then close and drop the listener.
                handler.post {
                    hideProgressDialog()
                    val durationS = musicDurationMs / 1000
                    onActionListener?.onMusicActionDone(
                        musicItem!!,
                        musicStartPosition,
                        durationS.toInt()
                    )
                    if (isAdded) {
                        hide()
                    }
                    clearEnv()
                }
            }

            override fun onExtraInfo(infoType: Int, info: String?) {}
        })

        showProgressDialog()
        val musicOutputPath = MusicStoreUtils.getCropOutputPath()
        // The output path is stored on the item before cropping starts, so the item passed to
        // onMusicActionDone in onEnd already carries it.
        musicItem?.musicClipPath = musicOutputPath
        // Integer division truncates the start to whole seconds, e.g. 12750 ms starts the crop at
        // 12 s.
        musicCropper?.startCrop(
            inputPath,
            startTime / 1000,
            durationTime.toInt(),
            musicOutputPath
        )
    }

    override fun onDestroyView() {
        view?.findViewById<MusicWaveLayout>(R.id.waveView)?.onDestroy()
        super.onDestroyView()
    }

    fun hideProgressDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Disposes the config subscriptions, cancels and releases the cropper and clears the listener;
     * any crop callback already posted then finds a null listener and reports nothing.
     */
    override fun onDestroy() {
        beatConfigDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                beatConfigDisposable = null
            }
        }
        defaultConfigDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                defaultConfigDisposable = null
            }
        }
        musicCropper?.cancel()
        musicCropper?.release()
        val waveView = view?.findViewById<MusicWaveLayout>(R.id.waveView)
        waveView?.onDestroy()
        clearEnv()
        super.onDestroy()
    }

    /**
     * Nulling the listener keeps every later callback or button path from reporting again.
     */
    fun clearEnv() {
        if (onActionListener != null) {
            onActionListener = null
        }
    }

    /**
     * dismissAllowingStateLoss lets this run after the host's state has been saved; any exception
     * is printed and swallowed.
     */
    fun hide() {
        try {
            hideProgressDialog()
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The labels show whole seconds: with a start of 65300 ms and a clip of 15 s, they read 65 s
     * and 80 s, while the exact 65300 is kept for the crop.
     */
    override fun onMusicScrolling(startTime: Int) {
        musicStartPosition = startTime
        val startSecond = (startTime / 1000).toLong()
        val startTimeTv = view?.findViewById<TextView>(R.id.startTimeTv)
        startTimeTv?.text = MusicStoreUtils.formatTimeText(startSecond)

        val endTimeTv = view?.findViewById<TextView>(R.id.endTimeTv)
        endTimeTv?.text = MusicStoreUtils.formatTimeText(startSecond + clipDurationS)
    }

    /**
     * The first finished scroll starts playback if nothing has set hasPlayMusic yet. Every
     * finished scroll then seeks the player to the new start and restarts the wave indicator from
     * its position.
     */
    override fun onMusicScrollDone(musicStartTime: Int, indicatorStartTime: Int) {
        if (!hasPlayMusic) {
            MSAudioPlayer.play(musicPath, musicItem)
            hasPlayMusic = true
        }
        MSAudioPlayer.seekTo(musicStartTime)
        val waveView = view?.findViewById<MusicWaveLayout>(R.id.waveView)
        waveView?.start(indicatorStartTime)
    }

    private fun initMusicUI() {
        // Playback starts here as soon as the view exists, before the beat data is loaded.
        MSAudioPlayer.play(musicPath, musicItem)

        val startTimeTv = view?.findViewById<TextView>(R.id.startTimeTv)
        startTimeTv?.text = MusicStoreUtils.formatTimeText(0)

        val endTimeTv = view?.findViewById<TextView>(R.id.endTimeTv)
        endTimeTv?.text = MusicStoreUtils.formatTimeText(clipDurationS)

        val waveView = view?.findViewById<MusicWaveLayout>(R.id.waveView)
        waveView?.setMusicDuration(musicDurationMs.toInt())

        // A track shorter than the clip gets the refused-scroll hint; e.g. 10000 ms against a 15 s
        // clip (15000 ms). A duration left at 0 also takes this branch for any positive clip
        // length.
        if ((musicDurationMs) < clipDurationS * 1000) {
            val clipTv = view?.findViewById<TextView>(R.id.clipTv)
            clipTv?.setText(R.string.music_store_clip_refused_scrolled)
        } else {
            val clipTv = view?.findViewById<TextView>(R.id.clipTv)
            clipTv?.setText(R.string.music_store_clip_can_scrolled)
        }
    }

    /**
     * A kept start above 0 is restored by scrolling the wave view to it. Otherwise play is called
     * again from the top and the indicator starts at 0.
     */
    private fun initStartMusic() {
        if (musicStartPosition > 0) {
            val waveView = view?.findViewById<MusicWaveLayout>(R.id.waveView)
            waveView?.scrollToByTime(musicStartPosition)
        } else {
            MSAudioPlayer.play(musicPath, musicItem)
            hasPlayMusic = true
            val waveView = view?.findViewById<MusicWaveLayout>(R.id.waveView)
            waveView?.start(0)
        }
    }

    /**
     * 获取音乐长度
     *
     * @return 音乐长度
     */
    private fun getDuration(filepath: String?): Long? {
        // The retriever is released in finally whether or not the read succeeds. A missing
        // duration key fails the !! or toLong, and like any other exception it is logged and
        // turned into null.
        return try {
            val metaEditor = MediaMetadataRetriever()
            val durationStr = try {
                metaEditor.setDataSource(filepath)
                metaEditor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } finally {
                metaEditor.release()
            }
            durationStr!!.toLong()
        } catch (e: Exception) {
            KLog.error(TAG, "getDuration error=$e")
            null
        }
    }

    /**
     * 初始化音乐你数了，处理获取的数据
     */
    private fun initMusicData() {
        // 检查音乐节拍数据
        musicItem?.let { musicItem ->
            val musicBeatConfig = MSBeatManager.getMusicBeatConfigFromCache(musicItem.id)
            if (musicBeatConfig != null) {
                KLog.debug(
                    TAG,
                    "MusicBeatConfig id %s name %s has beat config",
                    musicItem.id,
                    musicItem.name
                )
                val waveView = view?.findViewById<MusicWaveLayout>(R.id.waveView)
                waveView?.setBeatData(musicBeatConfig.mPcmInfos)
                initStartMusic()
            } else {
                KLog.warn(
                    TAG,
                    "MusicBeatConfig id %s name %s no beat config",
                    musicItem.id,
                    musicItem.name
                )
                val waveView = view?.findViewById<MusicWaveLayout>(R.id.waveView)
                waveView?.setBeatData(null)
                initStartMusic()
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all close and done reports.
     */
    fun setOnMusicActionListener(listener: OnMusicActionListener?) {
        this.onActionListener = listener
    }
}
