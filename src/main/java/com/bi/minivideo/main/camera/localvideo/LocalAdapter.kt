package com.bi.minivideo.main.camera.localvideo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bi.minivideo.camera.LocalMediaInfo
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipViewModel
import com.bi.minivideo.utils.DurationFormatter
import com.bumptech.glide.Glide
import com.yy.mobile.util.FileUtil

/**
 * The grid of the device's pictures (mediaType 1) or videos (2) to pick from. A cell shows its
 * place in the selection (1-based) when chosen; a tap chooses or drops it through the listener,
 * and a file gone from the disk is reported instead. Once maxSelect items are chosen the others
 * are dimmed.
 */
class LocalAdapter(
    private val fragment: Fragment,
    private val model: MultiClipViewModel,
    private val maxSelect: Int,
    private val mediaType: Int,
    private val listener: OnItemListener
) : RecyclerView.Adapter<VideoViewHolder>() {

    /**
     * What the grid asks of its host.
     */
    interface OnItemListener {
        /** The 1-based place of the path in the selection, 0 when not chosen. */
        fun getSelectedIndex(path: String): Int

        fun isSelected(path: String): Boolean

        fun select(path: String, time: Long, position: Int)

        /** iterator: the walk over getItems() the call comes from, if any. */
        fun unSelect(path: String, position: Int, iterator: MutableIterator<LocalMediaInfo>?)

        fun toastFileNoExist()

        /** Whether cells show the length. */
        fun showTime(): Boolean
    }

    private val items = ArrayList<LocalMediaInfo>()

    fun getItems(): MutableList<LocalMediaInfo> = items

    fun setItems(list: List<LocalMediaInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        if (position in items.indices) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.local_video_grid_item, parent, false)
        return VideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            bindSelection(holder, items[position])
        }
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val item = items[position]
        Glide.with(fragment).load(item.thumb ?: item.path).into(holder.thumbnail)
        if (listener.showTime() && mediaType == 2) {
            holder.indexText.visibility = View.VISIBLE
            holder.indexText.text = DurationFormatter.formatDuration(Math.round(item.time / 1000f))
        } else {
            holder.indexText.visibility = View.GONE
        }
        bindSelection(holder, item)
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos !in items.indices) {
                return@setOnClickListener
            }
            val clicked = items[pos]
            if (!FileUtil.isFileExist(clicked.path)) {
                listener.toastFileNoExist()
                if (listener.isSelected(clicked.path)) {
                    listener.unSelect(clicked.path, pos, null)
                } else {
                    removeItem(pos)
                }
                return@setOnClickListener
            }
            if (listener.isSelected(clicked.path)) {
                listener.unSelect(clicked.path, pos, null)
            } else {
                listener.select(clicked.path, clicked.time, pos)
            }
        }
    }

    private fun bindSelection(holder: VideoViewHolder, item: LocalMediaInfo) {
        val index = listener.getSelectedIndex(item.path)
        item.select = index > 0
        if (index > 0) {
            holder.timeText.visibility = View.VISIBLE
            holder.timeText.text = index.toString()
            holder.timeText.setBackgroundResource(R.drawable.icon_guide_checkbox_selected)
            holder.selectView.visibility = View.INVISIBLE
        } else {
            holder.timeText.visibility = View.GONE
            holder.selectView.visibility = View.VISIBLE
        }
        val full = (model.selectedList.value?.size ?: 0) >= maxSelect
        holder.itemView.alpha = if (full && index == 0) 0.4f else 1f
    }
}
