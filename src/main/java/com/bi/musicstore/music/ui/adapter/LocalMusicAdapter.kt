/*
 * Binds local music items into list rows and drives preview, cropping and selection of a track.
 * Tapping a row starts or stops preview through MSAudioPlayer. The action button either returns
 * the item to the activity straight away or first crops a clip behind a progress dialog. The clip
 * button stops a playing preview and then hands the item to the listener. Player state and error
 * events arrive through the Sly subscription made at construction. They reset every other item to
 * NORMAL and refresh only the rows that changed, so onDestroy must be called to unsubscribe and
 * cancel any running crop.
 */
package com.bi.musicstore.music.ui.adapter

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import com.bi.musicstore.music.ui.MSBaseActivity
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.ui.widget.MusicCoverLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstore.music.utils.MyMusicCropper
import com.bi.musicstore.music.utils.NoDoubleClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ycloud.api.process.IMediaListener

import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.common.FileUtils
import tv.athena.util.toast.ToastUtil

class LocalMusicAdapter(private val activity: MSBaseActivity, private val onMusicClipListener: OnMusicClipListener) :
    BaseQuickAdapter<MusicItem, LocalMusicAdapter.MusicViewHolder>(R.layout.music_store_item_music) {

    /**
     * Created for each crop in startCrop and set back to null when the crop ends or fails;
     * cancelling the progress dialog cancels it.
     */
    private var musicCropper: MyMusicCropper? = null
    /**
     * Created lazily on first use and then reused for every later crop.
     */
    private var progressDialog: MSProgressDialog? = null

    init {
        Sly.subscribe(this)
    }

    override fun convert(holder: MusicViewHolder, item: MusicItem) {
        holder.nameTv.text = item.name
        holder.musicDuration.text = MusicStoreUtils.formatTimeText(item.musicDuration)
        holder.providerTv.visibility = View.GONE
        holder.singerTv.visibility = View.GONE
        // The bottom bar and the clip button are shown only once an item has been played (PLAY or
        // STOP); every other state hides them.
        if (item.playState == MusicStoreAPI.PlayState.PLAY || item.playState == MusicStoreAPI.PlayState.STOP) {
            holder.bottomLayout.visibility = View.VISIBLE
            holder.clipBtn.visibility = View.VISIBLE
        } else {
            holder.bottomLayout.visibility = View.GONE
            holder.clipBtn.visibility = View.GONE
        }
        holder.contentView.changeState(item.imgUrl, item.prepareState, item.playState)
        // Listeners are set again on every bind because holders are recycled, so each one must
        // capture the item currently bound.
        holder.actionBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                interceptUseMusic(item)
            }
        })
        holder.clipBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // The preview is stopped only when it is playing and its file exists; the listener
                // is called in either case.
                if (item.playState == MusicStoreAPI.PlayState.PLAY && FileUtils.isFileExists(item.musicPath)) {
                    stopMusic(item)
                }
                onMusicClipListener.onClipClick(item)
            }
        })
        holder.itemView.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                togglePlayState(item)
            }
        })
    }

    /**
     * Does nothing unless the item is playing; otherwise it marks the item STOP, stops the player
     * and redraws the whole list.
     */
    private fun stopMusic(item: MusicItem) {
        if (MusicStoreAPI.PlayState.PLAY == item.playState) {
            item.playState = MusicStoreAPI.PlayState.STOP
            MSAudioPlayer.stop()
            notifyDataSetChanged()
        }
    }

    /**
     * 切换play state
     */
    private fun togglePlayState(musicItem: MusicItem) {
        // Changes only the item's state and the player; this method does no redraw of its own.
        if (musicItem.playState == MusicStoreAPI.PlayState.PLAY) {
            //当前正在试听的歌曲，更新state
            musicItem.playState = MusicStoreAPI.PlayState.STOP
            MSAudioPlayer.stop()
        } else {
            musicItem.playState = MusicStoreAPI.PlayState.PLAY
            MSAudioPlayer.play(musicItem.musicPath, musicItem)
        }
    }

    private fun interceptUseMusic(music: MusicItem) {
        // Crops only when a real clip is requested with a positive length; for example,
        // clipDurationS 0 skips cropping and returns the whole track.
        if (MSServices.launchOption.needRealClip && MSServices.launchOption.clipDurationS > 0) {
            showProgressDialog()
            startCrop(music, music.musicPath, 0, MSServices.launchOption.clipDurationS.toInt())
        } else {
            useMusic(music)
        }
    }

    fun useMusic(music: MusicItem) {
        MSAudioPlayer.stop()
        // The player duration is divided by 1000 with integer division, so 185400 becomes 185.
        // musicPath must be non-null here, or !! throws.
        activity.returnResult(music, 0, MSAudioPlayer.getDuration(music.musicPath!!) / 1000)
    }

    fun hideProgressDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    /**
     * 展示进度条对话框
     */
    private fun showProgressDialog() {
        // A dialog cannot be shown on a finishing or destroyed activity, so this returns without
        // one.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        if (progressDialog == null) {
            progressDialog = MSProgressDialog(activity).apply {
                setMessage(context.getString(R.string.music_store_loading))
                setCanceledOnTouchOutside(false)
                // Dismissing the dialog with back cancels the crop that is running.
                setOnCancelListener(DialogInterface.OnCancelListener { musicCropper?.cancel() })
            }
        }
        // show() is skipped when the dialog is already visible.
        progressDialog?.takeIf { !it.isShowing }?.show()
    }

    @SuppressLint("CheckResult")
    private fun startCrop(music: MusicItem, inputPath: String?, start: Int, duration: Int) {
        musicCropper = MyMusicCropper()
        musicCropper?.setMediaListener(object : IMediaListener {

            override fun onProgress(progress: Float) {
                // Progress is posted to the UI thread and scaled to a percentage, so 0.42 becomes
                // 42.
                activity.runOnUiThread {
                    progressDialog?.progress = (progress * 100).toInt()
                }
            }

            override fun onEnd() {
                // The cropper is released and cleared before the UI work, so a later crop starts
                // from a fresh instance.
                musicCropper?.release()
                musicCropper = null
                activity.runOnUiThread {
                    hideProgressDialog()
                    useMusic(music)
                }
            }

            override fun onError(errorType: Int, error: String?) {
                musicCropper?.release()
                musicCropper = null
                tv.athena.klog.api.KLog.debug("LocalMusicAdapter", "onError() called with: errorType = $errorType, error = $error")
                activity.runOnUiThread {
                    hideProgressDialog()
                    ToastUtil.showToast(R.string.music_store_clip_failed)
                }
            }

            override fun onExtraInfo(extraInfoType: Int, info: String?) {

            }
        })
        val outputPath = MusicStoreUtils.getCropOutputPath()
        // The clip path is recorded before cropping starts, so it stays set even if the crop
        // fails.
        music.musicClipPath = outputPath
        // start is divided by 1000 before it is passed, so the 0 from interceptUseMusic stays 0;
        // duration is passed unchanged.
        musicCropper?.startCrop(inputPath, start / 1000, duration, outputPath)
    }

    /**
     * 切换播放状态
     * @param musicItem 该item切换播放状态，其他item都重置为NORMAL状态
     */
    private fun changePlayState(musicItem: MusicItem?) {
        // For example, with items A(PLAY), B(STOP), C(NORMAL) and an event for C, A and B are
        // reset to NORMAL and [A, B, C] is refreshed. The target item's own state is left as it
        // is.
        val itemChange = ArrayList<MusicItem>()
        data.forEach {
            if (musicItem != null && musicItem.id == it.id) return@forEach
            if (it.playState != MusicStoreAPI.PlayState.NORMAL) {
                it.playState = MusicStoreAPI.PlayState.NORMAL
                itemChange.add(it)
            }
        }
        musicItem?.let {
            itemChange.add(it)
        }
        notifyPlayStateChanged(itemChange)
    }

    private fun notifyPlayStateChanged(needRefreshList: List<MusicItem>) {
        // Adapter positions are offset by the header count, so with one header, position 3 maps to
        // data[2]; getOrNull skips positions that have no data item.
        for (i in headerLayoutCount until itemCount) {
            val musicItem = data.getOrNull(i - headerLayoutCount) ?: continue
            for (item in needRefreshList) {
                if (item.id == musicItem.id) {
                    try {
                        // A failing refresh is only printed, so the loop still reaches the
                        // remaining rows.
                        notifyItemChanged(i)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Called from the binder's handlerMessage.
     */
    @MessageBinding
    fun onMSPlayerErrorEvent(event: MSPlayerErrorEvent) {
        changePlayState(event.musicItem)

        // The toast shows only when the failed item belongs to this adapter's data and the
        // activity is still alive.
        if (event.musicItem != null && data.contains(event.musicItem) && !activity.isFinishing && !activity.isDestroyed) {
            ToastUtil.showToast(R.string.music_store_play_failed)
        }
    }

    @MessageBinding
    fun onMSPlayerStateChangedEvent(event: MSPlayerStateChangedEvent) {
        changePlayState(event.musicItem)
    }

    /**
     * Must be called when the screen is destroyed; otherwise the subscription made in init stays
     * active.
     */
    fun onDestroy() {
        Sly.unSubscribe(this)
        if (null != musicCropper) {
            musicCropper?.cancel()
        }
        musicCropper?.release()
    }

    /**
     * All views are looked up once, when the holder is created, and reused on every bind.
     */
    class MusicViewHolder(view: View) : BaseViewHolder(view) {
        var contentView: MusicCoverLayout = view.findViewById(R.id.music_cover_container)
        var nameTv: TextView = view.findViewById(R.id.music_name)
        var singerTv: TextView = view.findViewById(R.id.music_singer)
        var providerTv: TextView = view.findViewById(R.id.providedTv)
        var actionBtn: TextView = view.findViewById(R.id.musicAction)
        var clipBtn: ImageView = view.findViewById(R.id.musicClip)
        var musicDuration: TextView = view.findViewById(R.id.music_time)
        var bottomLayout: View = view.findViewById(R.id.musicBottom)
    }

}
