/*
 * Looks up a music row's cover, name, duration and lyric views once for each holder.
 * BaseMusicAdapter fills them when binding, and the internal constructor keeps holder creation
 * inside this module.
 */
package com.bi.musicstore.music.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R

open class BaseMusicViewHolder internal constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    internal val coverContainer: MusicConverContainerLayout =
        itemView.findViewById(R.id.music_cover_container)
    internal val nameView: TextView = itemView.findViewById(R.id.music_name)
    internal val timeView: TextView = itemView.findViewById(R.id.music_time)
    internal val lyricView: TextView = itemView.findViewById(R.id.music_lyric)
}
