/*
 * A view that draws a circular arc stroke for a download progress value, starting at twelve
 * o'clock and sweeping clockwise. Setting progress or the color invalidates the view, and the arc
 * is redrawn from the current fields on each draw pass. The stroke is 4dp wide, antialiased and
 * yellow by default.
 */
package com.yy.bi.videoeditor.component.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.duowan.bi.view.DensityUtil2
import tv.athena.klog.api.KLog

class MaterialDownloadProgress @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {

        private const val TAG = "MaterialDownloadProgress"
    }

    val drawRectF = RectF()

    val dip4 = DensityUtil2.dip2px(4.0).toFloat()
    val drawPaint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#FFE000")
        strokeWidth = dip4
        style = Paint.Style.STROKE
    }

    var max = 1f
        set(value) {
            field = value
        }
    var progress = 0f
        set(value) {
            // Invalidating here makes every progress update redraw the arc immediately.
            field = value
            invalidate()
        }


    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        // The left and top edges are inset by half the stroke width, so the stroke is not clipped
        // on those sides.
        drawRectF.set(
            dip4 / 2, dip4 / 2, width - dip4, height - dip4
        )
        // Progress is read as a fraction of a full turn: 0.25 gives 90 degrees, and 1 gives a full
        // circle. The start angle -90 is the top of the circle.
        val angle = 360 * progress
        canvas?.drawArc(drawRectF, -90f, angle, false, drawPaint)
        KLog.e(TAG, "angle = $angle")
    }

    fun setProgressColor(colorInt: Int) {
        // Invalidating makes the new color show without waiting for a progress change.
        drawPaint.color = colorInt
        invalidate()
    }
}
