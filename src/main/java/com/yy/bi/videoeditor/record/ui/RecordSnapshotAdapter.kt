package com.yy.bi.videoeditor.record.ui

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * The strip of shots of a multi-camera recording: one cell per camera, showing the shot taken for
 * it ("" while none is).
 */
class RecordSnapshotAdapter(data: List<String>) : RecyclerView.Adapter<RecordSnapshotAdapter.Holder>() {

    private val items = ArrayList<String>(data)

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    fun setNewData(data: List<String>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /** The first camera without a shot, or the last one when all have one. */
    fun getCurrentPosition(): Int {
        val empty = items.indexOfFirst { it.isEmpty() }
        return if (empty >= 0) empty else Math.max(0, items.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = (56 * parent.resources.displayMetrics.density).toInt()
        val image = ImageView(parent.context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(size, size).apply { setMargins(size / 8, 0, size / 8, 0) }
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(0x33FFFFFF)
        }
        return Holder(image)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val path = items[position]
        if (path.isEmpty()) {
            Glide.with(holder.image).clear(holder.image)
            holder.image.setImageDrawable(null)
        } else {
            Glide.with(holder.image).load(path).centerCrop().into(holder.image)
        }
        holder.image.alpha = if (position == getCurrentPosition()) 1f else 0.6f
    }

    override fun getItemCount(): Int = items.size
}
