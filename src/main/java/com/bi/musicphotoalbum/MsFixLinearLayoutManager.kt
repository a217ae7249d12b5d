/*
 * A LinearLayoutManager whose layout and horizontal scroll calls swallow exceptions. Nothing is
 * rethrown, so the RecyclerView does not crash.
 */
package com.bi.musicphotoalbum

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 捕获布局和横向滚动时抛出的异常
 */
class MsFixLinearLayoutManager: LinearLayoutManager {
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor(
        context: Context?,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Any Throwable from the base layout is caught and printed, so children stay as the base
     * layout left them when it failed.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun scrollHorizontallyBy(dx : Int, recycler : RecyclerView.Recycler?, state : RecyclerView.State?) : Int{
        try{
            // If scrolling fails, 0 is returned, which tells RecyclerView that no distance was
            // scrolled.
            return super.scrollHorizontallyBy(dx, recycler, state)
        }catch (e : Exception){
            e.printStackTrace()
            return 0
        }
    }
}
