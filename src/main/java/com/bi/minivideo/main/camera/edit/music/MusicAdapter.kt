/*
 * Shows a list of MusicInfo rows and moves the tapped row through a state cycle: 0 idle, 1
 * preparing, 2 ready (a second tap opens clipping) and 3 downloading for clipping. The selected
 * row is stored in the shared viewModel.currentPosition as a tab id and a position, and
 * updateItemView also rewrites it for any row bound as selected. Music store events arrive through
 * Sly while the adapter is subscribed: prepare events move the current row from 1 to 2, and
 * download events drive a progress dialog. When a download finishes, the item goes either to
 * MusicEditFragment.selectMusic or to the beat-config load and the clip dialog. The fragment is
 * cast straight to MusicEditFragment on those paths, so any other fragment type throws there.
 */
package com.bi.minivideo.main.camera.edit.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bi.minivideo.main.music.core.IMusicStoreClient
import com.bi.minivideo.main.music.core.IMusicStoreCore
import com.bi.baseapi.music.service.MusicDownloadStateEvent
import com.bi.minivideo.main.camera.record.game.http.MusicInfo
import com.bi.baseapi.music.service.MusicPrepareStateEvent
import com.bi.baseapi.service.image.IImageService
import com.bi.basesdk.util.NetworkUtils
import com.bi.baseui.dialog.LoadingDialog
import com.bi.baseui.dialog.ProgressLoadingDialog
import com.bi.baseui.utils.ToastUtil
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.MusicEditFragment
import com.bi.minivideo.main.camera.edit.viewmodel.MusicEditViewModel
import com.bi.minivideo.main.camera.record.game.http.MusicDataRepository
import com.bi.minivideo.main.uploadedmusic.EditStatReporter
import com.bi.musicstore.music.MusicItem
import com.yy.mobile.ui.widget.MarqueeTextView
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.valid.BlankUtil
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

class MusicAdapter(val fragment: Fragment, private val viewModel: MusicEditViewModel) : RecyclerView.Adapter<MusicAdapter.ViewHolder>() {

    /**
     * Must be set through setItemSelectListener before the first tap reaches onMusicSelected, or
     * reading this lateinit property throws.
     */
    private lateinit var itemSelectListener: OnItemSelectListener
    /**
     * Time of the last tap that reached onMusicSelected, used for the 500 ms debounce in
     * onBindViewHolder.
     */
    private var lastClickTime:Long = 0
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds fragmentMode or loaderMode from the last startDownload, and is 0 before any download;
     * it decides what a FINISH event does.
     */
    private var downloadMode = 0
    private var downloadDialog : ProgressLoadingDialog? = null
    /**
     * Only download events whose music id equals this item's id are handled; it is null when no
     * download is tracked.
     */
    private var downloadingItem: MusicItem? = null
    private val musicList = ArrayList<MusicInfo>()
    private val fragmentMode = 1
    private val loaderMode = 2

    fun setItemSelectListener(listener: OnItemSelectListener) {
        itemSelectListener = listener
    }

    /**
     * Clears the tracked item so later events for it are ignored, and zeroes and hides the dialog
     * only when it is currently added.
     */
    private fun resetDownloadState() {
        downloadingItem = null
        if(downloadDialog?.isAdded == true){
            MLog.info(TAG, "resetDownloadState")
            downloadDialog!!.setProgress(0F)
            downloadDialog!!.hideDialog()
        }
    }

    // 自定义进度条弹窗
    private fun showDownloadDialog(){
        // The dialog is built once and reused; its dismiss callback sets progress back to 0 so the
        // next showing starts empty.
        if (downloadDialog == null){
            downloadDialog = ProgressLoadingDialog.Builder()
                    .text(fragment.getString(R.string.loading))
                    .cancelable(false)
                    .build()

            downloadDialog!!.setDialogListener (object : ProgressLoadingDialog.DialogListener{
                override fun onCancel() {
                    MLog.debug(TAG, "onCancel")
                }

                override fun onDismiss() {
                    MLog.debug(TAG, "onDismiss")
                    downloadDialog!!.setProgress(0F)
                }
            })
        }

        downloadDialog!!.showDialog(fragment,"MusicEditFragment_download")
    }

    /**
     * Returns whether the network is available, and shows a toast only when it is not.
     */
    fun checkNetToast(): Boolean {
        val isCapable = NetworkUtils.isNetworkAvailable()
        if (!isCapable) {
            ToastUtil.showToast(fragment.getString(R.string.str_network_not_capable))
        }
        return isCapable
    }

    override fun getItemCount(): Int {
        return musicList.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        MLog.info(TAG, "onAttachedToRecyclerView")
        super.onAttachedToRecyclerView(recyclerView)
        // Subscribing here lets refreshMusicDownloadState and onMusicPrepareState receive events;
        // both detach and onDestroy unsubscribe.
        Sly.subscribe(this)
    }

    fun onDestroy() {
        Sly.unSubscribe(this)
        MLog.info(TAG, "onDestroy")
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        MLog.info(TAG, "onDetachedFromRecyclerView")
        super.onDetachedFromRecyclerView(recyclerView)
        Sly.unSubscribe(this)
    }

    @Synchronized
    fun onLoaded() {
        // Does nothing if the loading dialog was never created, and dismisses it only while it is
        // added.
        val dialog = this.loadingDialog ?: return
        if (dialog.isAdded) {
            dialog.dismiss()
        }

    }

    fun onLoading() {
        // 先移除弹窗，再添加Dialog
        loadingDialog?.dismiss()
        // The dialog is created once, then dismissed and shown again on each call.
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialog.Builder()
                .canceledOnTouchOutside(false)
                .showFullScreen(true)
                .build()
        }
        this.loadingDialog!!.showDialog(fragment)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val nameText: MarqueeTextView = v.findViewById(R.id.music_name)
        val imageView: ImageView = v.findViewById(R.id.music_image)
        val clipLayout : View = v.findViewById(R.id.music_clip_layout)
        val clipView: ImageView = v.findViewById(R.id.music_clip)
        val prepareProgress: ProgressBar =
                v.findViewById(R.id.music_prepare)
    }

    @MessageBinding
    fun onMusicPrepareState(busEventArgs: MusicPrepareStateEvent) {
        // Any event state other than 2 promotes the current row from 1 to 2. The bounds check
        // covers a position of -1 or a list that has since become shorter.
        if (2 != busEventArgs.state) {
            if (viewModel.currentPosition.position < 0 || viewModel.currentPosition.position >= musicList.size) {
                return
            }

            val info = musicList[viewModel.currentPosition.position]
            if (info.state == 1) {
                musicList[viewModel.currentPosition.position].state = 2
                // 音频源准备好，更新UI
                notifyItemChangedAt(viewModel.currentPosition.position)

            }
        }

    }
    // Mini显示音乐加载状态
    @MessageBinding
    fun refreshMusicDownloadState(busEventArgs: MusicDownloadStateEvent) {

        // Events with no music, or with no tracked download, are dropped; states are compared by
        // enum name.
        if(busEventArgs.music!=null && downloadingItem!=null){

            if(busEventArgs.music.id==downloadingItem!!.id){

                val musicItem = busEventArgs.music

                if(busEventArgs.music.state.name == IMusicStoreClient.DownLoadState.FINISH.name){
                    //结束才更新ui
                    if(downloadMode==fragmentMode) {
                        (fragment as MusicEditFragment).selectMusic(busEventArgs.music, 0)
                    }else if(downloadMode==loaderMode){
                        openEditWithBeatConfig(busEventArgs.music, 0)
                    }
                    // 播放状态更新
                    if(musicItem.id == viewModel.getPositionMusic()?.id ?: -1L){
                        viewModel.getPositionMusic()?.run{
                            this.state = 2
                        }
                        viewModel.getPositionMusic()?.run{
                            this.musicPath = busEventArgs.music.musicPath
                        }
                    }
                    resetDownloadState()
                }else if(busEventArgs.music.state.name == IMusicStoreClient.DownLoadState.ERROR.name) {
                    // 播放状态更新
                    if(musicItem.id == viewModel.getPositionMusic()?.id ?: -1L){
                        viewModel.getPositionMusic()?.run { this.state = 2 }
                    }
                    resetDownloadState()
                }else if(busEventArgs.music.state.name == IMusicStoreClient.DownLoadState.DOWNLOADING.name){
                    //准备中
                    if(downloadDialog?.isAdded == true){
                        val info = downloadingItem
                        info?.run{
                            MLog.debug(TAG, "info.musicProgress = " + info.musicProgress)
                            downloadDialog!!.setProgress(info.musicProgress/100F)
                            downloadDialog!!.setText(fragment.getString(R.string.loading))
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.edit_music_item, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Copies into the adapter's own list; null leaves it empty, and every row is rebound.
     */
    fun setMusicList(list: List<MusicInfo>?) {
        musicList.clear()
        if (list != null) {
            musicList.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val musicInfo = musicList[position]
        holder.nameText.run { this.text = musicInfo.name }

        // The listener captures the position from bind time.
        holder.itemView.setOnClickListener {

            // Deselects the previously positioned music when a different row is tapped, resetting
            // it to state 0.
            if (viewModel.getPositionMusic() != null && viewModel.getPositionMusic() != musicInfo) {

                viewModel.getPositionMusic()?.run { this.state = 0 }
                viewModel.getPositionMusic()?.run { this.position = position }
                viewModel.getPositionMusic()?.run { this.selected = false }

                // Positions are per tab, so the old row is refreshed only if its tab is the one
                // currently shown.
                if (viewModel.currentPosition.tabId == viewModel.currentTabId) {
                    notifyItemChangedAt(viewModel.currentPosition.position)
                }


            }

            // The new selection is stored before onMusicSelected so that its notifyItemChangedAt
            // refreshes this row.
            viewModel.currentPosition.tabId = viewModel.currentTabId
            viewModel.currentPosition.position = position

            musicInfo.selected = true

            // The selection is updated on every tap, but onMusicSelected runs only after a gap of
            // more than 500 ms; taps at 1000 and 1300 ms run it only for the first.
            val now = System.currentTimeMillis()
            if (now - lastClickTime > 500) {
                onMusicSelected(musicInfo)
                lastClickTime = System.currentTimeMillis()
            }
        }
        updateItemView(position, musicInfo, holder)
    }

    /**
     * Gives the row the file paths of an already available MusicItem.
     */
    private fun applyMusicItem(info: MusicInfo, item: MusicItem) {
        info.beatConfigPath = item.beatConfigPath
        info.musicPath = item.musicPath

    }

    private fun onMusicSelected(info: MusicInfo) {
        // The "no music" row skips the lookup, goes to state 1 and notifies the listener at once.
        if (info == viewModel.noMusicItem) {
            info.state = 1
            itemSelectListener.onSelect(info)
            if (viewModel.currentPosition.tabId == viewModel.currentTabId){
                notifyItemChangedAt(viewModel.currentPosition.position)
            }
            return
        }
        val musicId = info.id
        // A non-null item means the viewModel already holds a MusicItem for this id and locality.
        val item = viewModel.findMusicItem(musicId, info.isLocalMusic)
        when (info.state) {
            0 -> {
                // First tap without a held item: with network the row goes to state 1 for the
                // listener, and without network it goes to 2 and music is stopped.
                if(item == null){
                    //开始下载音乐
                    if (checkNetToast()) {
                        info.state = 1
                        itemSelectListener.onSelect(info)
                    } else {
                        info.state = 2
                        Axis.getService(IMusicStoreCore::class.java)?.run{
                            this.stopMusic()
                        }
                    }
                }else{
                    // First tap with a held item: the row copies its paths and is ready at once.
                    applyMusicItem(info, item)
                    info.state = 2
                    itemSelectListener.onSelect(info)
                }

                if (viewModel.currentPosition.tabId == viewModel.currentTabId) {
                    notifyItemChangedAt(viewModel.currentPosition.position)
                }
                EditStatReporter.reportMusicSelect(EditStatReporter.eventKey("edit_music_from_edit"), info.id.toString())
            }
            2 -> {
                //准备裁剪音乐
                if (item == null) {
                    startDownload(info, loaderMode)
                    info.state = 3
                } else {
                    openEditWithBeatConfig(item, info.musicStartTime)
                }
                if (viewModel.currentPosition.tabId == viewModel.currentTabId) {
                    notifyItemChangedAt(viewModel.currentPosition.position)
                }
                EditStatReporter.reportMusicClip(EditStatReporter.eventKey("edit_music_from_edit"), info.id.toString())
            }
            // Taps in state 1, and in state 3, which has no branch, do nothing.
            1 -> {
                //音乐准备中 不处理
            }
        }

    }

    private fun notifyItemChangedAt(currentPosition : Int){
        try {
            // Positions at or past the end are logged instead of notified, and any Throwable from
            // notifying is logged instead of thrown.
            if (currentPosition < musicList.size) {
                notifyItemChanged(currentPosition)
            } else {
                MLog.error(
                    TAG, "Can not notifyItemChanged for position %s musicList size %s",
                    currentPosition, musicList.size
                )
            }
        } catch (th: Throwable) {
            KLog.error(TAG, "NotifyItemChanged Error", th)
        }
    }

    /**
     * Records the item and mode so that matching download events are handled, and shows the
     * progress dialog.
     */
    fun startDownload(musicInfo: MusicInfo, startMode: Int) {
        val item = MusicDataRepository.getInstance().toMusicItem(musicInfo)
        Axis.getService(IMusicStoreCore::class.java)?.run{
            this.startDownloadMusic(item, false)
        }
        showDownloadDialog()
        downloadingItem = item
        downloadMode = startMode
    }

    private fun updateItemView(position: Int, musicInfo: MusicInfo, holder: MusicAdapter.ViewHolder) {
        // The "no music" row uses a fixed icon; other rows load imgUrl with a placeholder.
        if (musicInfo == viewModel.noMusicItem) {
            holder.imageView.setImageResource(R.drawable.musicpanel_none)
        } else {
            val imageService = Axis.getService(IImageService::class.java)
            imageService?.let {
                imageService.universalLoadUrl(musicList[position].imgUrl, holder.imageView, R.drawable.img_no_musicpic,-1)
            }

        }

        // Binding a selected row makes it the current position, so after setMusicList the selected
        // row becomes current again.
        if (musicInfo.selected) {
            viewModel.currentPosition.position = position
            viewModel.currentPosition.tabId = viewModel.currentTabId
            if (musicInfo == viewModel.noMusicItem) {
                holder.prepareProgress.visibility = View.INVISIBLE
                holder.clipLayout.visibility = View.VISIBLE
                holder.clipView.visibility = View.INVISIBLE
            } else {
                holder.clipLayout.visibility = View.VISIBLE
                holder.clipView.visibility = View.VISIBLE
                // State 1 shows the spinner in place of the clip icon; state 3 hides only the
                // spinner.
                if (musicInfo.state == 1) {
                    holder.clipView.visibility = View.INVISIBLE
                    holder.prepareProgress.visibility = View.VISIBLE
                    holder.prepareProgress.isIndeterminate = false
                    holder.prepareProgress.isIndeterminate = true
                } else if (musicInfo.state == 2) {
                    holder.prepareProgress.visibility = View.INVISIBLE
                    holder.clipView.visibility = View.VISIBLE
                } else if (musicInfo.state == 3) {
                    holder.prepareProgress.visibility = View.INVISIBLE
                }
            }
            holder.nameText.run { this.setMarquee(true) }
            holder.nameText.run { this.requestFocus() }
        } else {
            holder.prepareProgress.visibility = View.INVISIBLE
            musicInfo.state = 0
            holder.clipLayout.visibility = View.INVISIBLE
            holder.nameText.setMarquee(false)
            holder.nameText.clearFocus()
        }

    }

    private fun openEditWithBeatConfig(item: MusicItem, mMusicStartTime: Int) {
        // Calls playMusic(false) on the music store before opening clipping.
        val musicStoreService = Axis.getService(IMusicStoreCore::class.java)
        musicStoreService?.let {
            musicStoreService.playMusic(false)
        }

        val mgr = MusicDataRepository.getInstance()
        // 如果没有乐谱配置
        if (mgr.getCachedMusicBeatConfig(item.id) == null && !BlankUtil.isBlank(item.beatConfigPath)) {
            onLoading()
            mgr.getMusicBeatConfigFromDisk(item.id, item.beatConfigPath).subscribe({
                onLoaded()
                (fragment as MusicEditFragment).checkMusicClipDialog(item, mMusicStartTime)

            }, {
                MLog.error(TAG, "getMusicBeatConfig ", it)
                onLoaded()
                (fragment as MusicEditFragment).checkMusicClipDialog(item, mMusicStartTime)
            })
        } else {
            (fragment as MusicEditFragment).checkMusicClipDialog(item,mMusicStartTime)
        }
    }

    /**
     * Receives the tapped row when it needs loading or is ready for selection.
     */
    interface OnItemSelectListener {
        fun onSelect(musicInfo: MusicInfo)
    }

    companion object {
        private const val TAG = "MusicAdapter"
    }
}
