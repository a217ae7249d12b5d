/*
 * Base RecyclerView adapter for a music list. Besides the items it tracks the selected row, the
 * song currently playing with its play state, and a listener whose type is set by subclasses.
 * setItems replaces the list and redraws every row, while selectItem and playItem find rows by
 * song id and refresh only those rows with the "payload_selected" or "payload_play" payload. A
 * bind with no payloads fills text, lyric visibility, click handling, cover and selection; a named
 * payload rebinds only the cover or only the selection. Subclasses that override the payload bind
 * must call super.
 */
package com.bi.musicstore.music.ui

import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import com.bi.minivideo.main.music.core.IMusicStoreClient.DownLoadState
import com.bi.minivideo.main.music.core.IMusicStoreClient.PlayState
import com.bi.minivideo.main.music.core.IMusicStoreCore
import com.bi.minivideo.main.music.ui.MusicInfo2
import com.yy.mobile.util.StringUtils
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

abstract class BaseMusicAdapter<VH : BaseMusicViewHolder, L : PlayListener> :
    RecyclerView.Adapter<VH>() {

    /**
     * Row clicks are forwarded here with the song id and that song's play state.
     */
    private var listener: L? = null
    private var items: List<MusicInfo2> = ArrayList()
    /**
     * Null until playItem first runs; binding and clicks read only its id and playState.
     */
    private var currentPlay: PlayRecord? = null
    /**
     * Holds a position, not a song id; -1 means no row is selected. setItems leaves it unchanged.
     */
    private var selectedIndex = -1

    fun setPlayListener(listener: L) {
        this.listener = listener
    }

    fun getPlayListener(): L? {
        return listener
    }

    fun getItem(position: Int): MusicInfo2? {
        // Returns null for positions at or past the end of the list.
        return if (position < itemCount) items[position] else null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // -1 stands for a position that has no item.
        return getItem(position)?.let {
            it.id
        } ?: -1L
    }

    /**
     * 根据歌曲ID查找index
     */
    private fun indexOfId(id: Long?): Int {
        // Gives -1 when no item has the id; selectItem and playItem treat -1 as no row to refresh.
        return items.indexOfFirst {
            it.id == id
        }
    }
    /**
     * 根据歌曲ID查找Item
     */
    fun findItemById(id: Long?): MusicInfo2? {
        // Ids that are null or not above zero give null. An id that no item has also gives null.
        return if (id != null && id > 0) {
            items.firstOrNull {
                it.id == id
            }
        } else null
    }

    fun setItems(items: List<MusicInfo2>?) {
        // An equal list is ignored to avoid a full redraw, and null clears the adapter. The list
        // is copied, so later changes to the caller's list do not reach the adapter.
        if (items != null && items == this.items) {
            return
        }
        this.items = items?.toMutableList() ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // An empty payload list makes the three-argument bind do a full bind.
        onBindViewHolder(holder, position, ArrayList())
    }

    @CallSuper
    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        val data = getItem(position) ?: return

        if (payloads.isEmpty()) {
            holder.timeView.text = formatDuration(data)
            holder.nameView.text = data.name

            if (StringUtils.isEmpty(data.lyricUrl)) {
                holder.lyricView.visibility = View.GONE
            } else {
                holder.lyricView.visibility = View.VISIBLE
            }

            holder.itemView.setOnClickListener {

                // currentPlay is read when the click happens, not at bind time. After playItem(7,
                // NORMAL) and then playItem(7, STOP), a click on song 7 passes STOP, and a click
                // on any other song passes NORMAL.
                val playInfo = currentPlay
                val state = if (playInfo != null && data.id == playInfo.id) {
                    playInfo.playState
                } else {
                    PlayState.NORMAL
                }
                listener?.onItemClick(data.id, state)
            }
        }
        if (payloads.isEmpty() || "payload_play" in payloads) {
            //update cover url and playState
            val playInfo = currentPlay
            // Only the song that is playing gets its real play state; every other row is drawn as
            // NORMAL.
            if (playInfo != null && playInfo.id == data.id) {
                holder.coverContainer.bindCover(
                    data.imgUrl,
                    data.prepareState,
                    playInfo.playState
                )
            } else {
                holder.coverContainer.bindCover(data.imgUrl, data.prepareState, PlayState.NORMAL)
            }
        }

        if (payloads.isEmpty() || "payload_selected" in payloads) {
            //update selected state
            holder.itemView.isSelected = position == selectedIndex
        }
    }

    /**
     * 根据歌曲ID选中歌曲
     */
    fun selectItem(id: Long) {
        // Both the old and the new row are refreshed so the highlight moves. Selecting a song at
        // position 2 while position 0 was selected redraws only rows 0 and 2.
        val old = selectedIndex
        selectedIndex = indexOfId(id)
        if (old != -1) {
            notifyItemChanged(old, "payload_selected")
        }
        if (selectedIndex != -1) {
            notifyItemChanged(selectedIndex, "payload_selected")
        }
    }

    /**
     * 根据歌曲ID和播放状态更新当前播放项
     */
    fun playItem(id: Long, state: PlayState) {
        // The new song's row is always refreshed, and the old song's row only when the id changed.
        // playItem(3, STOP) after playItem(3, NORMAL) redraws one row, but after playItem(8,
        // NORMAL) it redraws two.
        val old = currentPlay
        currentPlay = PlayRecord(id, state, DownLoadState.FINISH)

        val first = indexOfId(currentPlay!!.id)
        if (first != -1) {
            notifyItemChanged(first, "payload_play")
        }


        if (old == null || old.id != id) {
            //旧的播放项不存在或与新的ID不同时，刷新旧的条目
            val index = indexOfId(old?.id)
            if (index != -1) {
                notifyItemChanged(index, "payload_play")
            }
            KLog.i("BaseMusicAdapter", "playItem but old id not equals new id")
        }
    }

    /**
     * 停止音乐播放
     */
    fun stopPlayback() {
        val p = currentPlay
        if (p != null) {
            // The stopped song stays in currentPlay with state STOP, so its row is redrawn with
            // that state.
            playItem(p.id, PlayState.STOP)
        }
        // Throws if Axis has no IMusicStoreCore service. Music is stopped even when no song was
        // recorded as playing.
        Axis.getService(IMusicStoreCore::class.java)!!.stopMusic()
    }

    /**
     * 取消选中并停止音乐播放
     */
    fun resetPlay() {
        // If no item has id -1, selectedIndex becomes -1 and only the row that was selected before
        // is redrawn.
        selectItem(-1L)
        stopPlayback()
    }

    fun isSelected(position: Int): Boolean {
        return position == selectedIndex
    }
}
