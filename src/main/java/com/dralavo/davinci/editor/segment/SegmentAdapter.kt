/*
 * Feeds a RecyclerView from a list of EditorItem values and uses two row layouts: one for items
 * whose type equals EditorItem.ADD_ITEM's type, and one for every other item. Ordinary rows load
 * their image file with Glide when the file exists, and they show a marker only on the row equal
 * to selectedItem. Setting selectedItem rebinds every row. A click on any row reaches
 * onItemClickListener with the item and its view type. List diffs come from the file-level
 * itemCallback.
 */
package com.dralavo.davinci.editor.segment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dralavo.davinci.R
import com.dralavo.davinci.entity.EditorItem
import java.io.File

class SegmentAdapter(private val context: Context) : ListAdapter<EditorItem, SegmentAdapter.SegmentViewHolder>(itemCallback) {

    private val inflater = LayoutInflater.from(context)
    var onItemClickListener: OnItemClickListener? = null

    override fun getItemViewType(position: Int): Int {
        val currentItem = getItem(position)
        // View type 1 marks the add row, and onCreateViewHolder and the holder's init both depend
        // on these two values.
        return if (EditorItem.ADD_ITEM.type == currentItem.type) 1 else 0
    }

    var selectedItem: EditorItem? = null
        set(item) {
            field = item
            // A full refresh lets both the previously selected row and the newly selected row
            // redraw their marker.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SegmentViewHolder {
        val holder = when (viewType) {
            1 -> SegmentViewHolder(inflater.inflate(R.layout.de_item_segment_item_add, parent, false), viewType)
            else -> SegmentViewHolder(inflater.inflate(R.layout.de_item_segment_item, parent, false), viewType)
        }
        return holder
    }

    override fun onBindViewHolder(holder: SegmentViewHolder, position: Int) {
        val item = getItem(position)
        val viewType = getItemViewType(position)

        if (viewType != 1) {
            val file = item.imagePath?.let { File(it) }
            // When the path is null or the file is missing, the image is cleared, so a recycled
            // holder never keeps a previous item's picture.
            if (file != null && file.exists()) {
                Glide.with(context)
                    .asDrawable()
                    .load(file)
                    .into(holder.imageView!!)
            } else {
                holder.imageView?.setImageBitmap(null)
            }

            holder.usingView?.visibility = if (selectedItem == item) View.VISIBLE else View.GONE
        }

         holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onItemClickListener?.onClick(item, viewType)
            }
        })
    }

    /**
     * Only view type 0 looks up the image and marker views. For the add row both stay null, which
     * is why binding skips them.
     */
    class SegmentViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView? = null
            private set
        var usingView: View? = null
            private set

        init {
            if (viewType == 0) {
                imageView = itemView.findViewById(R.id.segmentIv)
                usingView = itemView.findViewById(R.id.isUsingView)
            }
        }
    }

    interface OnItemClickListener {
        fun onClick(item: EditorItem, viewType: Int)
    }
}

private val itemCallback = object : DiffUtil.ItemCallback<EditorItem>() {
    override fun areItemsTheSame(oldItem: EditorItem, newItem: EditorItem): Boolean {
        // Items count as the same when their types match, so the diff treats two items of one type
        // as one identity.
        return oldItem.type == newItem.type
    }

    override fun areContentsTheSame(oldItem: EditorItem, newItem: EditorItem): Boolean {
        return oldItem == newItem
    }
}
