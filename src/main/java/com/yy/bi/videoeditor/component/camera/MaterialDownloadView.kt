/*
 * A spinning image used as a download indicator. One infinite animator rotates the view through a
 * full turn every 1.5 s. show and hide toggle visibility and use the running flag, so repeated
 * show calls do not restart the spin and hide only cancels a running animation.
 */
package com.yy.bi.videoeditor.component.camera

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.yy.bi.videoeditor.R

class MaterialDownloadView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private val animator: ValueAnimator
    private var running = false

    init {

        setImageResource(R.drawable.material_download_progress)
        // Runs from 0 to 359.9 at a constant rate. The update listener writes the rotation
        // directly, so the spin does not depend on an animated property name.
        animator = ObjectAnimator.ofFloat(0f, 359.9f).apply {
            interpolator = LinearInterpolator()
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                this@MaterialDownloadView.rotation = it.animatedValue as Float
            }
        }

    }

    fun show() {
        visibility = View.VISIBLE
        if (!running) {
            running = true
            // Sets the view as the animator's target before each start.
            animator.setTarget(this)
            animator.start()
        }
    }

    fun hide() {
        if (running) {
            running = false
            // Cancelling leaves the rotation at its last angle. The next show starts a new run
            // from 0.
            animator.cancel()
        }
        // INVISIBLE keeps the view's layout space, so hiding it does not shift its neighbours.
        visibility = View.INVISIBLE
    }
}
