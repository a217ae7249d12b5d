/*
 * Shows a focus icon as a one-shot animated marker: each startAnimation call restarts a lazily
 * built AnimatorSet that fades the view in and then pulses its scale. The set's listener makes the
 * view visible when it starts and gone when it ends or is cancelled. The set and its animators are
 * built once and reused by every later call.
 */
package com.bi.baseui.animatorview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bi.baseui.R

class CameraFocusAnimatorView : ImageView {

    private var animatorSet: AnimatorSet? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        initView(context, attributeSet)
    }

    private fun initView(context: Context?, attrs: AttributeSet?) {
        setImageResource(R.drawable.icon_focus)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Calling cancel before start makes a call during playback restart from the beginning.
     * Cancelling a running set hides the view, and onAnimationStart then shows it again.
     */
    fun startAnimation() {
        if (animatorSet == null) {
            animatorSet = AnimatorSet()
            val alpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f).setDuration(200)
            // Scale passes 1 → 1.10 → 0.95 → 1.0 → 0.95 in four equal steps of the animated
            // fraction, so it ends slightly shrunk.
            val scaleXOut =
                ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 1.10f, 0.95f, 1.0f, 0.95f).setDuration(1200)
            val scaleYOut =
                ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 1.10f, 0.95f, 1.0f, 0.95f).setDuration(1200)
            // Both before calls are chained on one Builder, so the two scale animators start
            // together once the 200 ms fade ends. A full run lasts about 1400 ms.
            animatorSet!!.play(alpha).before(scaleXOut).before(scaleYOut)
            animatorSet!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    }
                }

                override fun onAnimationStart(animation: Animator?) {
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                    }
                }
            })
        }
        animatorSet!!.cancel()
        animatorSet!!.start()
    }
}
