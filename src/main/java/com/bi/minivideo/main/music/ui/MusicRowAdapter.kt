/*
 * Shows music rows and leaves what each click does to subclasses through three abstract hooks.
 * setData replaces the whole list. setPlayState and pause change playState on the listed
 * MusicInfo2 objects themselves, then redraw every row, and onBindViewHolder turns that state into
 * the play button's selected look. release pauses first and then empties the list.
 */
package com.bi.minivideo.main.music.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.minivideo.main.R
import com.bi.minivideo.main.music.core.IMusicStoreClient
import com.bi.minivideo.main.music.core.IMusicStoreCore
import tv.athena.core.axis.Axis

/**
 * Rows of music (name, singer, length) with a play button and an action button; the base of the
 * uploaded and the local music lists. Only one row plays at a time.
 */
abstract class MusicRowAdapter : RecyclerView.Adapter<MusicRowAdapter.MusicRowHolder>() {
    /**
     * Holds the same objects the caller passed in, so a play state written here is seen by anyone
     * else holding them.
     */
    protected val musicList = ArrayList<MusicInfo2>()

    class MusicRowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView? = itemView.findViewById(R.id.music_name)
        val singerView: TextView? = itemView.findViewById(R.id.music_singer)
        val timeView: TextView? = itemView.findViewById(R.id.music_time)
        val playView: View? = itemView.findViewById(R.id.music_cover_container)
        val actionView: TextView? = itemView.findViewById(R.id.musicAction)
    }

    fun setData(list: List<MusicInfo2>) {
        musicList.clear()
        musicList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the first row when ids repeat, and null when none matches.
     */
    fun findMusicById(musicId: Long): MusicInfo2? = musicList.firstOrNull { it.id == musicId }

    fun getMusic(musicId: Long): MusicInfo2? = findMusicById(musicId)

    fun refreshItem(musicId: Long) {
        // An unknown id gives -1, and then nothing is redrawn.
        val index = musicList.indexOfFirst { it.id == musicId }
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    /**
     * The row of musicId takes playState; the other rows go back to NORMAL when it plays.
     */
    fun setPlayState(musicId: Long, playState: IMusicStoreClient.PlayState) {
        // Example: A is NORMAL and B is PLAY. setPlayState(A, PLAY) leaves A at PLAY and B at
        // NORMAL, while setPlayState(A, STOP) changes only A.
        for (music in musicList) {
            if (music.id == musicId) {
                music.playState = playState
            } else if (playState == IMusicStoreClient.PlayState.PLAY) {
                music.playState = IMusicStoreClient.PlayState.NORMAL
            }
        }
        notifyDataSetChanged()
    }

    /** Stops the row that plays. */
    fun pause() {
        for (music in musicList) {
            if (music.playState == IMusicStoreClient.PlayState.PLAY) {
                music.playState = IMusicStoreClient.PlayState.STOP
                // Calls the service only when the lookup returns one, passing the row's file path
                // and false.
                Axis.getService(IMusicStoreCore::class.java)?.playMusic(music.musicPath, false)
            }
        }
        notifyDataSetChanged()
    }

    fun release() {
        // Pausing before clearing matters, since after the clear there would be no playing rows
        // left for the service call.
        pause()
        musicList.clear()
    }

    override fun getItemCount(): Int = musicList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicRowHolder {
        return MusicRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_music_item_v2, parent, false))
    }

    override fun onBindViewHolder(holder: MusicRowHolder, position: Int) {
        val music = musicList[position]
        holder.nameView?.text = music.name
        holder.singerView?.text = music.singer
        // The value is divided by 1000 and then split into minutes and seconds. For example,
        // 185000 gives 185, which shows as "03:05".
        val seconds = music.musicDuration / 1000
        holder.timeView?.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
        holder.playView?.isSelected = music.playState == IMusicStoreClient.PlayState.PLAY
        // Each lambda captures the object bound to this position, so a click acts on that row.
        holder.playView?.setOnClickListener { onPlayClick(music) }
        holder.actionView?.setOnClickListener { onActionClick(music) }
        holder.itemView.setOnClickListener { onRowClick(music) }
    }

    protected abstract fun onPlayClick(music: MusicInfo2)

    protected abstract fun onActionClick(music: MusicInfo2)

    protected abstract fun onRowClick(music: MusicInfo2)
}
