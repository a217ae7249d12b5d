/*
 * A TextView that resizes every compound drawable to a square whose side comes from the
 * drawableSize XML attribute, in place of the drawable's own bounds. With no attribute, or a size
 * of 0, drawables keep whatever bounds the caller gave them.
 */
package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dralavo.davinci.R

class DrawableFitTextView : AppCompatTextView {

    private var drawableSize: Int = 0

    /**
     * getDimension turns the value's unit into pixels and toInt truncates it, so 24.6px becomes
     * 24. The TypedArray is recycled once it has been read.
     */
    private fun applyAttributes(context: Context, attrs: AttributeSet) {

        context.obtainStyledAttributes(attrs, R.styleable.DrawableFitTextView).apply {
            drawableSize = getDimension(R.styleable.DrawableFitTextView_drawableSize, 0f).toInt()
        }.recycle()
    }

    /**
     * A view built in code has no attributes, so drawableSize stays 0 and no resizing happens.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        applyAttributes(context, attrs)
    }

    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        // 0 means the size is not set. Bounds are set before calling super so the TextView lays
        // out the drawables at the square size.
        if (drawableSize != 0) {
            left?.setBounds(0, 0, drawableSize, drawableSize)
            top?.setBounds(0, 0, drawableSize, drawableSize)
            right?.setBounds(0, 0, drawableSize, drawableSize)
            bottom?.setBounds(0, 0, drawableSize, drawableSize)
        }

        super.setCompoundDrawables(left, top, right, bottom)
    }
}
