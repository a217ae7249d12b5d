/*
 * Shows a header row of music categories. Each category becomes an inflated item view with its
 * name and a Glide-loaded icon, and these views go to an ExpandableView together with a fixed
 * "more" view. setData rebuilds the item views from the stored list. A click at a given position
 * is mapped back to the category at the same index and passed to the listener set through
 * setOnItemClickListener.
 */
package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicCategory
import com.bumptech.glide.Glide

class MusicCategoryHeaderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * Kept in the same order as the item views built from it, so a click position indexes it
     * directly; setData replaces its contents as a whole.
     */
    private val items = mutableListOf<MusicCategory>()

    private lateinit var expandView: ExpandableView
    private var itemClickListener: ((item: MusicCategory) -> Unit)? = null

    /**
     * The header layout must be inflated before initLayout looks up expand_view, so these two
     * steps cannot swap.
     */
    init {
        LinearLayout.inflate(context, R.layout.music_store_header_layout, this)
        initLayout()
    }

    private fun generateItemViews(): List<View> {
        return mutableListOf<View>().apply {
            for (item in items) {
                // Inflated with no parent, so the view is returned unattached and ExpandableView
                // decides where it goes.
                val itemView = LinearLayout.inflate(context, R.layout.music_store_item_category, null)

                val nameTv: TextView = itemView.findViewById(R.id.nameTv)
                nameTv.text = item.name

                val iconIv: ImageView = itemView.findViewById(R.id.iconIv)
                Glide.with(iconIv)
                    .load(item.iconUrl)
                    .placeholder(R.drawable.music_store_ic_music_category_default)
                    .into(iconIv)

                this.add(itemView)
            }
        }
    }

    private fun initLayout() {
        val moreView = LinearLayout.inflate(context, R.layout.music_store_item_category, null)
        // The "more" entry reuses the item layout but gets fixed text and icon instead of category
        // data.
        moreView.findViewById<TextView>(R.id.nameTv).setText(R.string.music_store_category_more)
        moreView.findViewById<ImageView>(R.id.iconIv).setImageResource(R.drawable.music_store_ic_category_more)

        expandView = findViewById(R.id.expand_view)
        expandView.replaceMoreView(moreView)
        expandView.setItemDuration(0)
        expandView.setOnItemClickListener(object:ExpandableView.OnItemClickListener{
            override fun onItemClick(view: View?, group: ViewGroup?, position: Int) {
                // A position at or beyond the size of items finds no category, and no listener is
                // called.
                items.getOrNull(position)?.let { itemClickListener?.invoke(it) }
            }
        })
    }

    /**
     * A null list clears every category, and the header is made visible even when the list ends up
     * empty.
     */
    fun setData(data: List<MusicCategory>?) {
        items.clear()
        data?.let { items.addAll(it) }
        expandView.setItemViews(generateItemViews())
        visibility = VISIBLE
    }

    fun setOnItemClickListener(listener: ((item: MusicCategory) -> Unit)?) {
        itemClickListener = listener
    }
}
