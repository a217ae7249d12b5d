/*
 * Shows local music files as upload rows and keeps each row's play icon in step with the shared
 * player. Each row binds the name, the duration in seconds, the cover with its prepare and play
 * state, and the upload button. Sly subscription starts in the constructor, so player state and
 * error events reach the adapter from creation. Each event resets every other item to NORMAL and
 * refreshes the rows that changed. togglePlayState starts or stops MSAudioPlayer, and onDestroy
 * must be called to end the subscription.
 */
package com.bi.musicstore.music.ui.adapter

import com.bi.musicstore.R
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI.PlayState
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import com.bi.musicstore.music.ui.widget.MusicCoverLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.toast.ToastUtil

/**
 * 本地音乐上传适配器
 *
 */
class LocalMusicUploadAdapter :
    BaseQuickAdapter<MusicItem, BaseViewHolder>(R.layout.music_store_item_upload) {

    /**
     * Subscribing here means events arrive before any data is set; onDestroy must be called to
     * unsubscribe.
     */
    init {
        Sly.subscribe(this)
    }

    @MessageBinding
    fun onMSPlayerStateChangedEvent(event: MSPlayerStateChangedEvent) {
        changePlayState(event.musicItem)
    }

    @MessageBinding
    fun onMSPlayerErrorEvent(event: MSPlayerErrorEvent) {
        changePlayState(event.musicItem)
        // The toast appears only when the failed item is in this adapter's list, so failures from
        // other lists stay silent.
        event.musicItem?.let {
            if (data.contains(it)) {
                ToastUtil.showToast(R.string.music_store_play_failed)
            }
        }
    }

    /**
     * 改变播放状态
     */
    private fun changePlayState(musicItem: MusicItem?) {
        // Items are matched by id, not by instance. The event's item keeps its own playState and
        // is only queued for refresh, while every other non-NORMAL item is reset to NORMAL.
        val needRefreshList = mutableListOf<MusicItem>()
        for (item in data) {
            if (musicItem?.id == item.id) {
                continue
            }
            if (item.playState != PlayState.NORMAL) {
                item.playState = PlayState.NORMAL
                needRefreshList.add(item)
            }
        }
        musicItem?.let {
            needRefreshList.add(it)
        }
        notifyPlayStateChanged(needRefreshList)
    }

    /**
     * notify 列表变更
     */
    private fun notifyPlayStateChanged(needRefreshList: List<MusicItem>) {
        // Adapter positions count header rows first. With 1 header, position 1 maps to data[0].
        // getOrNull skips positions past the data, such as footer or loading rows.
        for (index in headerLayoutCount until itemCount) {
            val item = data.getOrNull(index - headerLayoutCount) ?: continue
            for (it in needRefreshList) {
                if (it.id == item.id) {
                    try {
                        // An exception here is only printed, and the loop goes on to the remaining
                        // rows.
                        notifyItemChanged(index)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun onDestroy() {
        Sly.unSubscribe(this)
    }

    /**
     * 切换播放状态
     */
    fun togglePlayState(musicItem: MusicItem) {
        // PLAY switches to STOP. Any other state, including NORMAL, switches to PLAY. The item's
        // state is set before the player is called.
        if (musicItem.playState == PlayState.PLAY) {
            musicItem.playState = PlayState.STOP
            MSAudioPlayer.stop()
        } else {
            musicItem.playState = PlayState.PLAY
            MSAudioPlayer.play(musicItem.musicPath, musicItem)
        }
    }

    override fun convert(helper: BaseViewHolder, item: MusicItem) {
        helper.setText(R.id.music_name, item.name)
        helper.setText(R.id.music_time, MusicStoreUtils.formatTimeText(item.musicDuration))
        // providedTv is always hidden in this list, and the upload button is wired to the
        // adapter's child-click listener.
        helper.setVisible(R.id.providedTv, false)
        helper.addOnClickListener(R.id.uploadBt)
        helper.getView<MusicCoverLayout>(R.id.music_cover_container)?.apply {
            changeState(item.imgUrl, item.prepareState, item.playState)
        }
    }
}
