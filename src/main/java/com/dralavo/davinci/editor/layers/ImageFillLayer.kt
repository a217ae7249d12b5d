package com.dralavo.davinci.editor.layers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * A picture that covers the whole view, cropped around its centre to the view's aspect (the
 * background picture, or the mask picture drawn over every other layer).
 */
class ImageFillLayer(val path: String, private val bitmap: Bitmap?) : Layer() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val src = Rect()
    private val dst = RectF()

    override fun draw(canvas: Canvas, viewWidth: Int, viewHeight: Int) {
        val bmp = bitmap ?: return
        if (bmp.isRecycled || viewWidth <= 0 || viewHeight <= 0) return
        val scale = maxOf(viewWidth / bmp.width.toFloat(), viewHeight / bmp.height.toFloat())
        val srcW = (viewWidth / scale).toInt().coerceAtMost(bmp.width)
        val srcH = (viewHeight / scale).toInt().coerceAtMost(bmp.height)
        val left = (bmp.width - srcW) / 2
        val top = (bmp.height - srcH) / 2
        src.set(left, top, left + srcW, top + srcH)
        dst.set(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        canvas.drawBitmap(bmp, src, dst, paint)
    }
}
