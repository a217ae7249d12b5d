/*
 * A LinearLayoutManager whose programmatic smooth scrolls finish with the target item's center on
 * the RecyclerView's center, and whose horizontal scrolling can be switched off. Each
 * smoothScrollToPosition call builds a new CenterSmoothScroller, sets its target position and
 * hands it to startSmoothScroll. The scroller overrides how far to move and how fast, and ignores
 * any start or end snap preference.
 */
package com.yy.bi.videoeditor.component.camera

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager : LinearLayoutManager {

    /**
     * When false, canScrollHorizontally reports false, so horizontal scrolling stops; vertical
     * scrolling is not affected.
     */
    private var scrollEnabled = true

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Box center minus view center: for box 0..1000 (center 500) and view 700..900 (center
            // 800), the result is -300, which moves the item left by 300 px.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateSpeedPerPixel(dm: DisplayMetrics?): Float {
            // Milliseconds per pixel. At densityDpi 480 this gives about 0.21; the value 25 is
            // used only when no metrics are passed.
            return 100f / (dm?.densityDpi ?: 25)
        }
    }

    fun setScrollEnabled(scrollEnabled: Boolean) {
        this.scrollEnabled = scrollEnabled
    }

    override fun canScrollHorizontally(): Boolean {
        return super.canScrollHorizontally() && scrollEnabled
    }

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    )

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?,
        state: RecyclerView.State?,
        position: Int
    ) {

        // Requires a non-null recyclerView, because the !! operator throws otherwise. The position
        // is not range-checked here.
        val smoothScroller = CenterSmoothScroller(recyclerView!!.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)


    }
}
