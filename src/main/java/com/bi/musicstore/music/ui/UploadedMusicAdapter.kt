/*
 * Binds items of the uploaded-music list into UploadedViewHolder rows inflated from
 * layout_music_item_v2. Each row's action and shoot views are wired to the adapter's listener. The
 * bottom and shoot views show only on the selected row.
 */
package com.bi.musicstore.music.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bi.musicstore.R

class UploadedMusicAdapter : BaseMusicAdapter<UploadedViewHolder, UploadedMusicListener>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadedViewHolder {
        return UploadedViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_music_item_v2,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(
        holder: UploadedViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)

        // Positions with no item are left as the base class bound them.
        val music = getItem(position) ?: return

        // Click listeners are set only on a full bind. A partial rebind with a payload keeps the
        // existing listeners.
        if (payloads.isEmpty()) {
            holder.actionView.setOnClickListener {
                listener?.onActionClick(music)
            }
            holder.shootView.setOnClickListener {
                listener?.onShootClick(music)
            }
        }

        // Selection changes trigger a partial rebind with payload_selected, which only toggles
        // visibility. The shoot view always takes the same visibility as the bottom view.
        if (payloads.isEmpty() || payloads.contains("payload_selected")) {
            holder.bottomView.visibility =
                if (isSelected(position)) View.VISIBLE else View.GONE
            holder.shootView.visibility =
                holder.bottomView.visibility
        }
    }
}
