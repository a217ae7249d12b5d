package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Item views in rows of [columns]. Folded, it shows [foldedRows] rows with the "more" view in the
 * last cell; tapping "more" unfolds all items (fading them in over the item duration).
 */
class ExpandableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnItemClickListener {
        fun onItemClick(view: View?, group: ViewGroup?, position: Int)
    }

    private val columns = 4
    private val foldedRows = 2
    private var itemViews: List<View> = emptyList()
    private var moreView: View? = null
    private var itemDuration = 0L
    private var expanded = false
    private var listener: OnItemClickListener? = null

    init {
        orientation = VERTICAL
    }

    fun replaceMoreView(view: View) {
        moreView = view
        view.setOnClickListener {
            expanded = true
            layoutItems()
        }
        layoutItems()
    }

    /** How long an unfolded item takes to fade in, ms. */
    fun setItemDuration(duration: Int) {
        itemDuration = duration.toLong()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setItemViews(views: List<View>) {
        itemViews = views
        expanded = false
        views.forEachIndexed { index, view ->
            view.setOnClickListener { listener?.onItemClick(view, this, index) }
        }
        layoutItems()
    }

    private fun layoutItems() {
        rows().forEach { it.removeAllViews() }
        removeAllViews()
        val capacity = columns * foldedRows
        val folded = !expanded && itemViews.size > capacity && moreView != null
        val shown = if (folded) itemViews.subList(0, capacity - 1) + moreView!! else itemViews
        var row: LinearLayout? = null
        shown.forEachIndexed { index, view ->
            if (index % columns == 0) {
                row = LinearLayout(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
            }
            (view.parent as? ViewGroup)?.removeView(view)
            row!!.addView(view, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            if (expanded && index >= capacity - 1 && itemDuration > 0) {
                view.alpha = 0f
                view.animate().alpha(1f).setDuration(itemDuration).start()
            }
        }
        // keep the cells of a short last row as wide as the others
        row?.let { last ->
            while (last.childCount < columns) {
                last.addView(View(context), LayoutParams(0, 0, 1f))
            }
        }
    }

    private fun rows(): List<LinearLayout> = (0 until childCount).mapNotNull { getChildAt(it) as? LinearLayout }
}
