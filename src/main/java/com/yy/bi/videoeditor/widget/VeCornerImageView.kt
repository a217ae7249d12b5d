/*
 * Image view that clips its drawing to a rectangle whose corners can each be rounded or left sharp
 * by attributes. onLayout recomputes a 2r-by-2r square for each corner from the current size.
 * onDraw walks those squares clockwise into a closed path and clips the canvas to it before the
 * image draws. An attribute can also make the view square.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.yy.bi.videoeditor.common.R

/**
 * 一个角可以单独控制的图片圆角 View.
 */
open class VeCornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : AppCompatImageView(context, attrs, defStyle) {

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    /**
     * Reused on every draw; rewind clears it without a new allocation.
     */
    private val clipPath: Path = Path()

    /**
     * Bounds of the circle for each corner arc; all four are zero until the first onLayout.
     */
    private var topLeftRect = RectF(0f, 0f, 0f, 0f)
    private var topRightRect = RectF(0f, 0f, 0f, 0f)
    private var bottomLeftRect = RectF(0f, 0f, 0f, 0f)
    private var bottomRightRect = RectF(0f, 0f, 0f, 0f)

    /**
     * 圆角半径
     */
    private var radius = 0

    /**
     * 是否四个角都应用圆角
     */
    private var enableLeftTop = true
    private var enableRightTop = true
    private var enableLeftBottom = true
    private var enableRightBottom = true

    /**
     * View 的宽高是否相等的
     */
    private var widthEqualHeight = false

    /**
     * Missing attributes default to radius 0, all four corners rounded and no forced square.
     */
    init {
        Paint(Paint.ANTI_ALIAS_FLAG)
        val a = context.obtainStyledAttributes(attrs, R.styleable.VeCornerImageView)
        radius = a.getDimensionPixelSize(R.styleable.VeCornerImageView_radius, 0)
        enableLeftTop = a.getBoolean(R.styleable.VeCornerImageView_enableLeftTopCorner, true)
        enableRightTop = a.getBoolean(R.styleable.VeCornerImageView_enableRightTopCorner, true)
        enableLeftBottom = a.getBoolean(R.styleable.VeCornerImageView_enableLeftBottomCorner, true)
        enableRightBottom = a.getBoolean(R.styleable.VeCornerImageView_enableRightBottomCorner, true)
        widthEqualHeight = a.getBoolean(R.styleable.VeCornerImageView_width_equal_height, false)
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        clipPath.rewind()

        // Draw the path for four pieces
        if (enableLeftTop) {
            // Angles run clockwise from 3 o'clock, so this arc goes from 9 to 12 o'clock, the
            // top-left curve. addArc starts a new contour; moveTo does the same for a sharp corner
            // at (0,0).
            clipPath.addArc(topLeftRect, -180f, 90f)
        } else {
            clipPath.moveTo(topLeftRect.left, topLeftRect.top)
        }

        // arcTo with forceMoveTo false draws a straight line from the previous point to the arc
        // start, which joins the edges. The three arcs go from 12 to 3, 3 to 6 and 6 to 9 o'clock.
        if (enableRightTop) {
            clipPath.arcTo(topRightRect, -90f, 90f, false)
        } else {
            clipPath.lineTo(topRightRect.right, topRightRect.top)
        }

        if (enableRightBottom) {
            clipPath.arcTo(bottomRightRect, 0f, 90f, false)
        } else {
            clipPath.lineTo(bottomRightRect.right, bottomRightRect.bottom)
        }

        if (enableLeftBottom) {
            clipPath.arcTo(bottomLeftRect, 90f, 90f, false)
        } else {
            clipPath.lineTo(bottomLeftRect.left, bottomLeftRect.bottom)
        }

        // Closes back to the starting point, which completes the left edge.
        clipPath.close()

        canvas.clipPath(clipPath)

        super.onDraw(canvas)
        canvas.restore()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        viewWidth = width
        viewHeight = height

        // Example: radius 20 in a 200x100 view gives top-right (160,0,200,40) and bottom-left
        // (0,60,40,100).
        topLeftRect.left = 0f
        topLeftRect.top = 0f
        topLeftRect.right = (radius * 2).toFloat()
        topLeftRect.bottom = (radius * 2).toFloat()

        topRightRect.left = (viewWidth - radius * 2).toFloat()
        topRightRect.top = 0f
        topRightRect.right = viewWidth.toFloat()
        topRightRect.bottom = (radius * 2).toFloat()

        bottomLeftRect.left = 0f
        bottomLeftRect.top = (viewHeight - radius * 2).toFloat()
        bottomLeftRect.right = (radius * 2).toFloat()
        bottomLeftRect.bottom = viewHeight.toFloat()

        bottomRightRect.left = (viewWidth - radius * 2).toFloat()
        bottomRightRect.top = (viewHeight - radius * 2).toFloat()
        bottomRightRect.right = viewWidth.toFloat()
        bottomRightRect.bottom = viewHeight.toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height becomes the measured width, whatever height the parent allowed.
        if (widthEqualHeight) {
            setMeasuredDimension(measuredWidth, measuredWidth)
        }
    }
}
