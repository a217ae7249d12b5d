/*
 * Draws a horizontal recording progress bar: a background line, a filled part sized by progress
 * over max, and short marks where recording paused. Setting progress redraws the view, and the
 * stroke width follows the view height.
 */
package com.yy.bi.videoeditor.record.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.duowan.bi.view.DensityUtil2

class RecordProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }
    /**
     * The units of max must match progress and the stopPointList entries.
     */
    var max = 15000f
    var recordStop = true
    private val markWidth = DensityUtil2.dip2px(3.0)//px

    /**
     * Entries are segment lengths, not absolute positions; onDraw adds them up to place each mark.
     */
    var stopPointList: ArrayList<Float> = arrayListOf()
    private val paint = Paint()
    var progressColor = Color.parseColor("#FFE000")

    var progressBgColor = Color.GRAY
    var stopPointColor = Color.WHITE

    init {
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        //画背景线条
        paint.color = progressBgColor
        canvas?.drawLine(0f, 0f, width.toFloat(), 0f, paint)

        //画进度
        paint.color = progressColor
        // For example, progress 7500 with max 15000 on a 300 px wide view fills up to 150 px.
        canvas?.drawLine(0f, 0f, progress / max * width, 0f, paint)

        //画暂停点
        paint.color = stopPointColor
        var tempWidth = 0f
        stopPointList.forEachIndexed { index, itg ->
            tempWidth += itg

            //the last point is only drawn once recording has stopped
            if (index != stopPointList.size - 1 || recordStop) {
                // A zero running total would put a mark at the very start, so it is skipped.
                if (tempWidth != 0f) {
                    canvas?.drawLine(
                        tempWidth / max * width,
                        0f,
                        tempWidth / max * width + markWidth.toFloat(),
                        0f,
                        paint
                    )
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Lines are drawn at y = 0 with the stroke centred on it, so half the stroke falls above
        // the view. A width of twice the height makes the visible lower half fill the view.
        paint.strokeWidth = h.toFloat() * 2
        paint.style = Paint.Style.STROKE
    }
}
