/*
 * Binds local music items to rows that have an upload button. It passes upload clicks to the
 * shared LocalMusicActionListener, which is the fragment's onUploadClick.
 */
package com.bi.musicstore.music.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bi.minivideo.main.music.ui.MusicInfo2
import com.bi.musicstore.R
import com.yy.mobile.util.StringUtils

class LocalSelectMusicAdapter : BaseMusicAdapter<LocalMusicViewHolder, LocalMusicActionListener>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalMusicViewHolder {
        return LocalMusicViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_music_item_upload, parent, false))
    }

    /**
     * super runs first for every bind. Time, name, lyric marker and the upload listener are set
     * only on a full bind, when payloads is empty. A bind with payloads leaves them as the last
     * full bind set them.
     */
    override fun onBindViewHolder(holder: LocalMusicViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        val musicInfo = getItem(position)
        if (musicInfo != null) {
            if (payloads.isEmpty()) {
                holder.timeView.text = formatMusicTime(musicInfo)
                holder.nameView.text = musicInfo.name
                // A row shows the lyric marker only if its lyricUrl is not empty.
                if (StringUtils.isEmpty(musicInfo.lyricUrl)) {
                    holder.lyricView.visibility = View.GONE
                } else {
                    holder.lyricView.visibility = View.VISIBLE
                }
                // The listener holds the item from this bind, and each full bind replaces it, so a
                // recycled row uploads its current track.
                holder.uploadButton.setOnClickListener {
                    listener?.onUploadClick(musicInfo)
                }
            }
        }
    }
}
