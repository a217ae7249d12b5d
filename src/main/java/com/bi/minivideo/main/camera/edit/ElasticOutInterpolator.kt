/*
 * Eases animation progress along a decaying oscillation that overshoots 1 and settles there, with
 * inputs 0 and 1 returned exactly.
 */
package com.bi.minivideo.main.camera.edit

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

class ElasticOutInterpolator : Interpolator {
    private val period = 2.0943951023931953

    override fun getInterpolation(input: Float): Float {
        if (input == 0f) return 0f
        // At input 0.1 the decay factor is 0.5 and the sine term is 0.5, so the result is 1.25.
        return if (input == 1f) 1f else (2.0.pow(input * -10.0) * sin((input * 10 - 0.75) * period) + 1).toFloat()
    }
}
