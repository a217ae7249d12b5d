/*
 * A FrameLayout holding one ProgressBar, centred at its natural size; it shows as soon as it is
 * laid out, and hide() sets it GONE, so it neither draws nor takes layout space.
 */
package com.bi.baseui.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A full-area loading indicator: a centred spinner, shown until hidden.
 */
class CommonLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun hide() {
        visibility = View.GONE
    }
}
