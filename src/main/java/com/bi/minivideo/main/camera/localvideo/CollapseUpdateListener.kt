/*
 * Copies each animated Int from a ValueAnimator into the shared layout params' height and
 * reassigns them, so the view lays out at that height.
 */
package com.bi.minivideo.main.camera.localvideo

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

internal class CollapseUpdateListener(private val params: ViewGroup.LayoutParams, private val view: View, private val fragment: VideoSelectFragment) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        params.height = animator.animatedValue as Int
        view.layoutParams = params
    }
}
