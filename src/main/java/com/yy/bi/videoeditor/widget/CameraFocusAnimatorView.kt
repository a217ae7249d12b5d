/*
 * Shows a focus-ring image as a brief pulse: each playFocusAnimation call makes the view visible,
 * fades it in, wobbles its scale and then sets it GONE. The AnimatorSet is built on the first call
 * and reused, and only its listener changes visibility.
 */
package com.yy.bi.videoeditor.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.yy.bi.videoeditor.R

class CameraFocusAnimatorView : AppCompatImageView {

    private var animatorSet: AnimatorSet? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr) {
        init(context, attributeSet)
    }

    private fun init(context: Context, attributeSet: AttributeSet?) {
        setImageResource(R.drawable.video_editor_ic_focus)
    }

    fun playFocusAnimation() {
        if (animatorSet == null) {
            animatorSet = AnimatorSet()

            // Alpha goes from 0 to 1 over 200 ms and stays at 1 afterwards; the view is hidden
            // through visibility, not alpha.
            val startAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, *floatArrayOf(0f, 1f))
            startAlpha.duration = 200

            // Five keyframes are spread over 1200 ms: grow to 1.1, shrink to 0.95, return to 1 and
            // end at 0.95. The next run starts again from 1.
            val scaleXAnim = ObjectAnimator.ofFloat(
                this, View.SCALE_X, *floatArrayOf(
                    1f, 1.1f, 0.95f, 1f,
                    0.95f
                )
            )
            scaleXAnim.duration = 1200
            val scaleYAnim = ObjectAnimator.ofFloat(
                this, View.SCALE_Y, *floatArrayOf(
                    1f, 1.1f, 0.95f, 1f,
                    0.95f
                )
            )
            scaleYAnim.duration = 1200

            // Both before calls attach to the play(startAlpha) builder, so X and Y scaling start
            // together once the 200 ms fade ends. Each run therefore lasts 1400 ms.
            animatorSet!!.play(startAlpha).before(scaleXAnim).before(scaleYAnim)

            animatorSet!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                    }
                }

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
            })
        }
        // Cancelling first makes a running pulse restart from the beginning. The cancel hides the
        // view through the listener, and start shows it again in onAnimationStart.
        animatorSet!!.cancel()
        animatorSet!!.start()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }
}
