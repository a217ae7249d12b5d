/*
 * Shows a list of music items whose rows can be played, used or clipped, keeping each row's play,
 * prepare and download state on the MusicItem objects themselves. A tap on a row plays or stops
 * the track, from the local file when one exists and from musicUrl otherwise. The action and clip
 * buttons first download a missing file; downloadMusicItem and mStartDownloadType remember which
 * item is loading and why, so a FINISH event can go on to use the track or open clipping. Player
 * and downloader events arrive through Sly, subscribed in init, and reset other rows before
 * notifying the changed positions. onDestroy must be called to unsubscribe, dispose pending
 * beat-config loads and stop the cropper.
 */
package com.bi.musicstore.music.ui.adapter

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.beat.MSBeatManager
import com.bi.musicstore.music.beat.MusicBeatConfig
import com.bi.musicstore.music.downloader.MSDownloadStateChangedEvent
import com.bi.musicstore.music.downloader.MSDownloader
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import com.bi.musicstore.music.ui.MSBaseActivity
import com.bi.musicstore.music.ui.widget.MSLoadingDialog
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.ui.widget.MusicCoverLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstore.music.utils.MyMusicCropper
import com.bi.musicstore.music.utils.NoDoubleClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ycloud.api.process.IMediaListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import tv.athena.annotation.MessageBinding
import tv.athena.util.NetworkUtils
import tv.athena.util.common.FileUtils
import tv.athena.util.toast.ToastUtil

/**
 * Rows are drawn from fields on each MusicItem in data, so state changes are made on the items and
 * then pushed to the view with notifyItemChanged.
 */
class MusicFeaturedAdapter(
    private val activity: MSBaseActivity,
    private val onMusicClipListener: OnMusicClipListener,
) : BaseQuickAdapter<MusicItem, MusicFeaturedAdapter.FeatureViewHolder>(R.layout.music_store_item_music) {

    /**
     * When null or empty, convert shows the plain name; otherwise the name goes through
     * MusicStoreUtils.getHighlightText.
     */
    private var searchKeyword: String? = null
    /**
     * Set only when togglePlayState starts a stream from musicUrl, and cleared whenever it plays
     * or stops a local file; the prepared event refreshes only this item's row.
     */
    private var onlinePlayMusicItem: MusicItem? = null
    /**
     * Item whose download this adapter is waiting for; refreshMusicDownloadState ignores every
     * event while this is null or when the event's id differs.
     */
    private var downloadMusicItem: MusicItem? = null

    /**
     * Created on the first onLoading call and reused after that.
     */
    private var loadingDialog: MSLoadingDialog? = null


    /**
     * Collects the beat-config disk loads started by the clip button so onDestroy can dispose any
     * still running.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Holds 0, DOWNLOAD_BY_USE or DOWNLOAD_BY_CLIP; resetDownloadState puts it back to 0.
     */
    private var mStartDownloadType: Int = 0 // 记录download起始用途，便于download完成之后做分支逻辑

    init {
        // Registers the @MessageBinding methods below for Sly events; onDestroy removes the
        // registration.
        tv.athena.core.sly.Sly.subscribe(this)
    }

    companion object {

        private const val TAG = "MusicFeaturedAdapter2"

        /**
         * Chooses the branch in refreshMusicDownloadState after FINISH: DOWNLOAD_BY_USE goes to
         * interceptUseMusic and DOWNLOAD_BY_CLIP opens clipping.
         */
        const val DOWNLOAD_BY_USE = 1
        const val DOWNLOAD_BY_CLIP = 2
        /**
         * Passed as a notifyItemChanged payload so convertPayloads only redraws the cover state
         * and does not rebind the whole row.
         */
        const val PAYLOAD_PLAYPARTION = "playprepar"
    }

    /**
     * All child views are looked up once, when the holder is built; contentView is the whole row
     * and takes the item click.
     */
    class FeatureViewHolder(view: View) : BaseViewHolder(view) {
        var coverContainer: MusicCoverLayout = view.findViewById(R.id.music_cover_container)
        var nameTv: TextView = view.findViewById(R.id.music_name)
        var providerTv: TextView = view.findViewById(R.id.providedTv)
        var actionBtn: TextView = view.findViewById(R.id.musicAction)
        var clipBtn: ImageView = view.findViewById(R.id.musicClip)
        var reportBtn: ImageView = view.findViewById(R.id.reportIv)
        var lyricIcon: TextView = view.findViewById(R.id.music_lyric)
        var bottomLayout: View = view.findViewById(R.id.musicBottom)
        var musicDuration: TextView = view.findViewById(R.id.music_time)
        var uploadSingerTv: TextView = view.findViewById(R.id.upload_music_singer_tv)
        var contentView: View = view
    }

    /**
     * Marks the failed item ERROR and resets every other row's play state. The toast shows only
     * when the item is in this adapter's data and the activity is still alive.
     */
    @MessageBinding
    fun onMSPlayerErrorEvent(event: MSPlayerErrorEvent) {
        event.musicItem?.prepareState = MusicStoreAPI.PreparedState.ERROR
        changePlayState(event.musicItem)

        if (event.musicItem != null && data.contains(event.musicItem)) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                ToastUtil.showToast(R.string.music_store_play_failed)
            }
        }
    }

    /**
     * Every item in data goes back to prepare state NORMAL, but only the onlinePlayMusicItem row
     * is redrawn, through the cover-only payload.
     */
    @MessageBinding
    fun onMSPlayerPreparedEvent(event: MSPlayerPreparedEvent) {
        event.musicItem?.prepareState = MusicStoreAPI.PreparedState.NORMAL

        for (info in data) {
            info.prepareState = MusicStoreAPI.PreparedState.NORMAL
        }
        onlinePlayMusicItem?.let {
            notifyPrepareStateChanged(it.id)
        }
    }

    @MessageBinding
    fun onMSPlayerStateChangedEvent(event: MSPlayerStateChangedEvent) {
        changePlayState(event.musicItem)
    }

    /**
     * For the tracked item only: FINISH resets the tracking and continues by purpose, ERROR just
     * resets it, and DOWNLOADING copies the progress into the dialog.
     */
    @MessageBinding
    fun refreshMusicDownloadState(event: MSDownloadStateChangedEvent) {
        downloadMusicItem?.let {
            if (event.music.id != it.id) {
                return
            }
            if (event.music.state == MusicStoreAPI.DownLoadState.FINISH) {
                // The purpose is copied first because resetDownloadState sets mStartDownloadType
                // to 0.
                val startType = mStartDownloadType
                resetDownloadState()
                if (startType == DOWNLOAD_BY_USE) {
                    interceptUseMusic(event.music)
                } else if (startType == DOWNLOAD_BY_CLIP) {
                    // togglePlayState runs with playOnline false, so it acts on the local
                    // musicPath before the clip listener is called.
                    togglePlayState(event.music, false)
                    onMusicClipListener.onClipClick(event.music)
                    MSBeatManager.checkBeatConfig(event.music)
                }
            } else if (event.music.state == MusicStoreAPI.DownLoadState.ERROR) {
                resetDownloadState()
            } else if (event.music.state == MusicStoreAPI.DownLoadState.DOWNLOADING) {
                // Progress is taken from downloadMusicItem.musicProgress, or 0 when that is null.
                progressDialog?.let {
                    if (it.isShowing) {
                        progressDialog?.progress = downloadMusicItem?.musicProgress ?: 0
                    }
                }
            }
        }
    }

    /**
     * If the launch options ask for a real clip with a positive length, the track is first cropped
     * from 0 for clipDurationS and used once the crop ends; for example, clipDurationS 15 gives
     * startCrop(music, musicPath, 0, 15). Otherwise it is returned at once.
     */
    private fun interceptUseMusic(music: MusicItem) {
        var launchOption = MSServices.launchOption
        if (launchOption.needRealClip && launchOption.clipDurationS > 0L) {
            showDownloadDialog()
            startCrop(music, music?.musicPath, 0, launchOption.clipDurationS.toInt())
        } else {
            useMusic(music)
        }
    }

    /**
     * Clears the tracked download and its purpose, and closes the progress dialog with its
     * progress set back to 0.
     */
    private fun resetDownloadState() {
        downloadMusicItem = null
        mStartDownloadType = 0
        progressDialog?.let {
            it.progress = 0
            progressDialog?.dismiss()
        }
    }

    /**
     * Stops playback and hands the item back to the activity; the third argument is the player's
     * duration for musicPath divided by 100, and musicPath must be non-null because of the !!.
     */
    internal fun useMusic(music: MusicItem) {
        MSBeatManager.checkBeatConfig(music)
        MSAudioPlayer.stop()
        activity?.returnResult(music, 0, (MSAudioPlayer.getDuration(music.musicPath!!) / 100))
    }

    /**
     * Ends Sly delivery first, then disposes pending beat loads and cancels and releases any
     * running crop.
     */
    fun onDestroy() {
        tv.athena.core.sly.Sly.unSubscribe(this)
        disposables.dispose()
        musicCropper?.cancel()
        musicCropper?.release()
    }

    fun setSearchKeyWord(keyword: String?) {
        this.searchKeyword = keyword
    }

    /**
     * Binding sets new listeners on every call, each holding this row's item and holder, so
     * recycled holders never keep an older item's clicks.
     */
    override fun convert(holder: FeatureViewHolder, musicItem: MusicItem) {
        holder.providerTv.text = activity.resources.getString(R.string.music_store_music_provider, musicItem.singer)
        // The provider text is always set, and the view is hidden when singer is empty.
        holder.providerTv.visibility = if (!TextUtils.isEmpty(musicItem.singer)) View.VISIBLE else View.GONE
        if (searchKeyword.isNullOrEmpty()) {
            holder.nameTv.text = musicItem.name
        } else {
            holder.nameTv.text = MusicStoreUtils.getHighlightText(musicItem.name, searchKeyword)
        }
        holder.musicDuration.text = MusicStoreUtils.formatTimeText(musicItem.musicDuration)
        holder.lyricIcon.visibility = if (!TextUtils.isEmpty(musicItem.lyricUrl)) View.VISIBLE else View.GONE
        refreshData(holder, musicItem)
        holder.reportBtn.setOnClickListener {
            MSAudioPlayer.stop()
            MSServices.bizService?.gotoFeedbackActivity(activity, musicItem)
        }
        holder.clipBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onMusicClipClick(musicItem, holder)
            }
        })
        holder.actionBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onMusicActionClick(musicItem, holder)
            }
        })
        holder.contentView.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onItemClick(musicItem)
            }
        })
    }

    /**
     * Only the cover-state payload is handled here; any other payload does nothing in this method.
     */
    override fun convertPayloads(holder: FeatureViewHolder, item: MusicItem?, payloads: MutableList<Any>) {
        if (payloads.contains(PAYLOAD_PLAYPARTION) && item != null) {
            holder.coverContainer.changeState(item.imgUrl, item.prepareState, item.playState)
        }
    }

    /**
     * Sets to NORMAL every other item that is not NORMAL, then redraws those rows plus the event's
     * item. Example: A is PLAY and the event is for B, so A becomes NORMAL and rows A and B are
     * redrawn.
     */
    private fun changePlayState(musicItem: MusicItem?) {
        val needRefreshList: MutableList<MusicItem> = mutableListOf()
        for (i in data) {
            // The event's own item is skipped so that the state set on it before the event is
            // kept.
            if (musicItem != null && musicItem.id == i.id) continue
            if (i.playState != MusicStoreAPI.PlayState.NORMAL) {
                i.playState = MusicStoreAPI.PlayState.NORMAL
                needRefreshList.add(i)
            }
        }
        musicItem?.let {
            needRefreshList.add(it)
        }
        notifyPlayStateChanged(needRefreshList = needRefreshList)
    }

    /**
     * Adapter positions include headers, so the data index is the position minus
     * headerLayoutCount; with one header, position 3 reads data[2]. getOrNull skips positions past
     * the data, such as footers.
     */
    private fun notifyPlayStateChanged(needRefreshList: List<MusicItem>) {
        for (i in headerLayoutCount until itemCount) {
            val info = data.getOrNull(i - headerLayoutCount)
            info?.let { playInfo ->
                for (item in needRefreshList) {
                    if (item.id == playInfo.id) {
                        // Exceptions from notifyItemChanged are printed and the loop goes on to
                        // the next position.
                        try {
                            notifyItemChanged(i)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the row with this id, sets its prepare state to NORMAL and sends the cover-only
     * payload.
     */
    private fun notifyPrepareStateChanged(musicId: Long) {
        for (i in headerLayoutCount until itemCount) {
            data?.let { list ->
                val index = i - headerLayoutCount
                val info = list.getOrNull(index)
                info?.let { bannerInfo ->
                    if (bannerInfo.id == musicId) {
                        bannerInfo.prepareState = MusicStoreAPI.PreparedState.NORMAL

                        try {
                            notifyItemChanged(i, PAYLOAD_PLAYPARTION)
                        } catch (e: Exception) {
                            tv.athena.klog.api.KLog.error(TAG, "notifyPlayPrepareChange failed.")
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    private fun onItemClick(music: MusicItem) {
        // The network is checked only when the row isn't playing and FileUtils.isFileExists(musicPath) is
        // false. That same false result selects online playback.
        if (music.playState == MusicStoreAPI.PlayState.PLAY || FileUtils.isFileExists(music.musicPath)) {
        } else {
            if (!checkNetToast()) {
                return
            }
        }
        // playOnline is true exactly when no local file exists, so stopping a streamed item also
        // goes through the online branch.
        togglePlayState(music, !FileUtils.isFileExists(music.musicPath))
    }

    /**
     * With a finished download whose file exists, the dialog is shown and the track is used.
     * Otherwise the network is checked and a download starts. A tap on a row that is already
     * downloading sets it back to NORMAL and starts nothing.
     */
    private fun onMusicActionClick(musicItem: MusicItem, holder: FeatureViewHolder) {
        if (MusicStoreAPI.DownLoadState.FINISH == musicItem.state
            && FileUtils.isFileExists(musicItem.musicPath)
        ) {
            // Opened before interceptUseMusic; if a crop follows, showDownloadDialog sets the
            // progress to 0 again and does not show the dialog a second time.
            showDownloadDialog()
            interceptUseMusic(musicItem)
        } else {
            if (!checkNetToast()) {
                return
            }
            if (updateDownloadState(holder, musicItem)) {
                MSDownloader.download(musicItem)
                downloadMusicItem = musicItem
                mStartDownloadType = DOWNLOAD_BY_USE
                showDownloadDialog()
            }
        }
    }

    /**
     * If the file is ready, playback stops and the clip screen opens, after the beat config is
     * loaded when needed. Otherwise a download starts, tagged DOWNLOAD_BY_CLIP.
     */
    private fun onMusicClipClick(musicItem: MusicItem, holder: FeatureViewHolder) {
        //do 下载、 播放、 cancel 视图更新 ！
        if (MusicStoreAPI.DownLoadState.FINISH == musicItem.state
            && FileUtils.isFileExists(musicItem.musicPath)
        ) {
            if (MusicStoreAPI.PlayState.PLAY == musicItem.playState) {
                //如果播放中，点剪切，停止播放
                togglePlayState(musicItem, false)
            }

            // A disk load runs only when the config is not cached and a path exists; clipping
            // opens on success and on error alike, so a failed load still reaches onClipClick.
            if (MSBeatManager.getMusicBeatConfigFromCache(musicItem.id) == null &&
                !musicItem.beatConfigPath.isNullOrEmpty()
            ) {
                onLoading()
                var disposable = MSBeatManager.getMusicBeatConfigFromDisk(musicItem.id, musicItem.beatConfigPath)
                    .subscribe(object : Consumer<MusicBeatConfig?> {
                        override fun accept(config: MusicBeatConfig?) {
                            onLoaded()
                            onMusicClipListener.onClipClick(musicItem)
                        }
                    }, object : Consumer<Throwable?> {
                        override fun accept(e: Throwable?) {
                            tv.athena.klog.api.KLog.error(TAG, "getMusicBeatConfig ", e)
                            onLoaded()
                            onMusicClipListener.onClipClick(musicItem)
                        }
                    })

                // Kept so that onDestroy disposes the load if it has not finished.
                disposables.add(disposable)
            } else {
                onMusicClipListener.onClipClick(musicItem)
            }
        } else {
            if (!checkNetToast()) {
                return
            }

            if (updateDownloadState(holder, musicItem)) {
                MSDownloader.download(musicItem)
                downloadMusicItem = musicItem
                mStartDownloadType = DOWNLOAD_BY_CLIP
                showDownloadDialog()
            }
        }
    }

    /**
     * Closes the loading dialog only if it is showing.
     */
    private fun onLoaded() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed. It closes any loading dialog,
     * builds one the first time, then shows it when it is not already showing.
     */
    private fun onLoading() {
        var activity: Activity? = activity
        if (this.activity.isFinishing || this.activity.isDestroyed) {
            activity = null
        }
        activity?.let {
            loadingDialog?.dismiss()
            if (loadingDialog == null) {
                loadingDialog = MSLoadingDialog(it)
                loadingDialog?.setCanceledOnTouchOutside(false)
            }
            var dialog = loadingDialog
            dialog?.let {
                if (dialog?.isShowing == true) {
                    dialog = null
                }
                dialog?.show()
            }
        }
    }

    /**
     * startTime is divided by 1000 before the cropper gets it, so the 0 passed from
     * interceptUseMusic stays 0. Dialog, toast and progress work from the cropper's callbacks runs
     * through runOnUiThread.
     */
    private fun startCrop(music: MusicItem, inputPath: String?, startTime: Int, durationTime: Int) {
        val cropper = MyMusicCropper()
        // Kept in a field so the dialog's cancel and onDestroy can cancel this crop.
        musicCropper = cropper
        cropper.setMediaListener(object : IMediaListener {
            override fun onEnd() {
                musicCropper?.release()
                musicCropper = null
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        hideDownloadDialog()
                        useMusic(music)
                    }
                })
            }

            override fun onError(errorType: Int, error: String?) {
                tv.athena.klog.api.KLog.debug(BaseQuickAdapter.TAG, "onError() called with: errorType = $errorType, error = $error")
                musicCropper?.release()
                musicCropper = null
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        hideDownloadDialog()
                        ToastUtil.showToast(R.string.music_store_clip_failed)
                    }
                })
            }

            override fun onExtraInfo(extraInfoType: Int, info: String?) {
            }

            override fun onProgress(progress: Float) {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        // The cropper's fraction is scaled to a percentage; 0.42 becomes 42.
                        progressDialog?.progress = (progress * 100).toInt()
                    }
                })
            }
        })
        val outputPath = MusicStoreUtils.getCropOutputPath()
        // musicClipPath points at the output file from the moment the crop starts, whether or not
        // the crop succeeds.
        music.musicClipPath = outputPath
        cropper.startCrop(inputPath, startTime / 1000, durationTime, outputPath)
    }

    /**
     * Closes the shared progress dialog only if it is showing.
     */
    internal fun hideDownloadDialog() {
        progressDialog?.let {
            if (it.isShowing) {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * PLAY becomes STOP, and NORMAL or STOP becomes PLAY. The online branch streams musicUrl with
     * the item marked PREPARING and remembered. The local branch plays musicPath and forgets any
     * online item.
     */
    private fun togglePlayState(musicItem: MusicItem, playOnline: Boolean) {
        musicItem.playState = if (musicItem.playState == MusicStoreAPI.PlayState.PLAY) {
            MusicStoreAPI.PlayState.STOP
        } else {
            MusicStoreAPI.PlayState.PLAY
        }

        if (playOnline) {
            if (musicItem.playState == MusicStoreAPI.PlayState.PLAY) {
                musicItem.prepareState = MusicStoreAPI.PreparedState.PREPARING
                onlinePlayMusicItem = musicItem
                MSAudioPlayer.play(musicItem.musicUrl, musicItem)
            } else {
                MSAudioPlayer.stop()
            }
        } else {
            if (musicItem.playState == MusicStoreAPI.PlayState.PLAY) {
                MSAudioPlayer.play(musicItem.musicPath, musicItem)
            } else {
                MSAudioPlayer.stop()
            }
            onlinePlayMusicItem = null
        }
    }


    /**
     * Returns whether the caller should start a download. An item already downloading goes back to
     * NORMAL with progress 0 and returns false; any other item is set to DOWNLOADING and returns
     * true.
     */
    private fun updateDownloadState(holder: FeatureViewHolder, info: MusicItem): Boolean {
        if (MusicStoreAPI.DownLoadState.DOWNLOADING == info.state) {
            info.state = MusicStoreAPI.DownLoadState.NORMAL
            info.musicProgress = 0
            refreshData(holder, info)
            return false
        }
        info.state = MusicStoreAPI.DownLoadState.DOWNLOADING
        refreshData(holder, info)
        return true
    }


    /**
     * Null holders or items are ignored. NORMAL hides the bottom bar, the clip, report and
     * uploader views; PLAY and STOP show them, and the uploader line appears only when authorName
     * is non-empty.
     */
    private fun refreshData(holder: FeatureViewHolder?, info: MusicItem?) {
        if (holder != null && info != null) {
            when (info.playState) {
                MusicStoreAPI.PlayState.NORMAL -> {
                    holder.bottomLayout.visibility = View.GONE
                    holder.clipBtn.visibility = View.GONE
                    holder.reportBtn.visibility = View.GONE
                    holder.uploadSingerTv.visibility = View.GONE
                }
                MusicStoreAPI.PlayState.PLAY -> {
                    holder.bottomLayout.visibility = View.VISIBLE
                    holder.clipBtn.visibility = View.VISIBLE
                    holder.reportBtn.visibility = View.VISIBLE
                    if (!info.authorName.isNullOrEmpty()) {
                        holder.uploadSingerTv.visibility = View.VISIBLE
                        holder.uploadSingerTv.text =
                            activity.getString(R.string.music_store_upload_singer_name, info.authorName)
                    }
                }
                MusicStoreAPI.PlayState.STOP -> {
                    holder.bottomLayout.visibility = View.VISIBLE
                    holder.clipBtn.visibility = View.VISIBLE
                    holder.reportBtn.visibility = View.VISIBLE
                    if (!info.authorName.isNullOrEmpty()) {
                        holder.uploadSingerTv.visibility = View.VISIBLE
                        holder.uploadSingerTv.text =
                            activity.getString(R.string.music_store_upload_singer_name, info.authorName)
                    }
                }
            }
            // The cover shows both prepare and play state; if this row is the tracked download and
            // is still downloading, its progress is copied into the dialog.
            holder.coverContainer.changeState(info.imgUrl, info.prepareState, info.playState)
            val id = info.id
            downloadMusicItem?.let {
                if (id == it.id && MusicStoreAPI.DownLoadState.DOWNLOADING == info.state) {
                    progressDialog?.let { dialog ->
                        dialog.progress = info.musicProgress
                    }
                }
            }
        }
    }

    /**
     * Returns the network check result and shows a toast only when no network is available.
     */
    private fun checkNetToast(): Boolean {
        val netAvailable = NetworkUtils.isNetworkAvailable(activity)
        if (!netAvailable) {
            ToastUtil.showToast(R.string.music_store_network_unavailable)
        }
        return netAvailable
    }

    /**
     * One dialog is shared by download progress and crop progress; it is created in
     * showDownloadDialog.
     */
    private var progressDialog: MSProgressDialog? = null

    /**
     * Skipped while the activity is finishing or destroyed. The dialog is built once, with a
     * cancel handler, its progress is set to 0 on each call, and it is shown only if it is hidden.
     */
    private fun showDownloadDialog() {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        progressDialog ?: run {
            progressDialog = MSProgressDialog(activity)
            progressDialog?.let { dialog ->
                dialog.setMessage(dialog.context.getString(R.string.music_store_loading))
                dialog.setCanceledOnTouchOutside(false)
                dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(di: DialogInterface) {
                        tv.athena.klog.api.KLog.debug(TAG, "onCancel")
                        // resetDownloadState clears downloadMusicItem, so keep it for the cancel call
                        val cancelItem = downloadMusicItem
                        // The item's state is reset first, then the tracking, then any crop and
                        // the download are cancelled; cancelDownload gets the saved item even
                        // after the field is null.
                        cancelDownloadState(cancelItem)
                        resetDownloadState()
                        musicCropper?.cancel()
                        MSDownloader.cancelDownload(cancelItem)
                    }
                })
            }
        }
        // Runs on every call, so opening the dialog again for a crop starts its progress at 0.
        progressDialog?.progress = 0
        progressDialog?.let {
            if (it.isShowing) {
            } else
                it.show()
        }
    }

    /**
     * A null item is ignored; only a DOWNLOADING item goes back to NORMAL with progress 0.
     */
    private fun cancelDownloadState(info: MusicItem?) {
        info ?: return
        if (MusicStoreAPI.DownLoadState.DOWNLOADING == info.state) {
            info.state = MusicStoreAPI.DownLoadState.NORMAL
            info.musicProgress = 0
        }
    }

    /**
     * Set by startCrop and cleared in the cropper's onEnd and onError callbacks.
     */
    private var musicCropper: MyMusicCropper? = null
}
