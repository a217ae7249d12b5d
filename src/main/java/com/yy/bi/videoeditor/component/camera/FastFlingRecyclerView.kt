/*
 * A RecyclerView that scales horizontal fling speed by a tunable factor. It can also scroll to a
 * position in two steps, so that a smooth scroll runs only once the item is laid out.
 */
package com.yy.bi.videoeditor.component.camera

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class FastFlingRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Multiplies only the x velocity: 2.0 doubles it, 0.5 halves it, and the result is truncated
     * to Int.
     */
    var flingFactor: Float = 1.0f

    /**
     * If a holder exists for the position, this smooth scrolls to it. Otherwise it jumps there and
     * waits for the next onScrolled callback.
     */
    fun scrollToPositionWhenReady(position: Int) {
        if (findViewHolderForLayoutPosition(position) != null) {
            smoothScrollToPosition(position)
        } else {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    this@FastFlingRecyclerView.removeOnScrollListener(this)
                    // The listener removes itself on its first callback. It retries only when dx
                    // is 0, so a callback with horizontal movement ends the attempt.
                    if (dx == 0) scrollToPositionWhenReady(position)
                }
            })
            scrollToPosition(position)
        }
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        return super.fling((velocityX * flingFactor).toInt(), velocityY)
    }

}
