package com.opensource.svgaplayer.g

import android.widget.ImageView

/**
 * 根据 ScaleType 计算图像在视图中的缩放与平移
 */
class e_2 {

    // 横向平移
    private var a = 0f
    // 竖向平移
    private var b = 0f

    /**
     * True when the x ratio sets the scale; each call to f() resets it to false.
     */
    private var e = false

    // 横向缩放
    private var c = 1f
    // 竖向缩放
    private var d = 1f

    fun a(): Boolean = e

    fun b(): Float = c

    fun c(): Float = d

    fun d(): Float = a

    fun e(): Float = b

    fun a(
        viewWidth: Float,
        viewHeight: Float,
        imageWidth: Float,
        imageHeight: Float,
        scaleType: ImageView.ScaleType
    ) {
        // A zero size returns before f(), so the results from the last call stay. This also avoids
        // dividing by zero below.
        if (viewWidth == 0F || viewHeight == 0F || imageWidth == 0F || imageHeight == 0F) {
            return
        }
        // Each branch writes only some fields, so all of them are reset first.
        f()
        val tw = viewWidth
        val th = viewHeight
        val iw = imageWidth
        val ih = imageHeight
        val dx = (tw - iw) / 2
        val dy = (th - ih) / 2
        // For example, a 200x100 image in a 100x100 view gives 2 > 1, so it is wide, with xScale
        // 0.5 and yScale 1.
        val wideDrawable = iw / ih > tw / th
        val yScale = th / ih
        val xScale = tw / iw
        when (scaleType) {
            ImageView.ScaleType.CENTER -> {
                a = dx
                b = dy
            }
            ImageView.ScaleType.CENTER_CROP -> {
                if (wideDrawable) {
                    e = false
                    c = yScale
                    d = yScale
                    // The wide image fills the height and overflows the width, so the offset is
                    // negative: (100 - 200*1)/2 = -50.
                    a = (tw - iw * yScale) / 2
                } else {
                    e = true
                    c = xScale
                    d = xScale
                    b = (th - ih * xScale) / 2
                }
            }
            ImageView.ScaleType.CENTER_INSIDE -> {
                // An image strictly smaller in both sizes is only centered, not scaled.
                if (iw < tw && ih < th) {
                    a = dx
                    b = dy
                } else {
                    if (wideDrawable) {
                        e = true
                        c = xScale
                        d = xScale
                        b = (th - ih * xScale) / 2
                    } else {
                        e = false
                        c = yScale
                        d = yScale
                        a = (tw - iw * yScale) / 2
                    }
                }
            }
            ImageView.ScaleType.FIT_CENTER -> {
                if (wideDrawable) {
                    e = true
                    c = xScale
                    d = xScale
                    b = (th - ih * xScale) / 2
                } else {
                    e = false
                    c = yScale
                    d = yScale
                    a = (tw - iw * yScale) / 2
                }
            }
            // No offset is set, so the image sits at the top-left.
            ImageView.ScaleType.FIT_START -> {
                if (wideDrawable) {
                    e = true
                    c = xScale
                    d = xScale
                } else {
                    e = false
                    c = yScale
                    d = yScale
                }
            }
            ImageView.ScaleType.FIT_END -> {
                if (wideDrawable) {
                    e = true
                    c = xScale
                    d = xScale
                    // The whole leftover space becomes the offset, so the image sits at the bottom
                    // or right edge.
                    b = th - ih * xScale
                } else {
                    e = false
                    c = yScale
                    d = yScale
                    a = tw - iw * yScale
                }
            }
            ImageView.ScaleType.FIT_XY -> {
                Math.max(xScale, yScale)
                // The scales are not uniform here; e records whether the x scale is the larger.
                e = xScale > yScale
                c = xScale
                d = yScale
            }
            else -> {
                // Other types scale by width only and are not shifted.
                e = true
                c = xScale
                d = xScale
            }
        }
    }

    private fun f() {
        a = 0f
        b = 0f
        c = 1f
        d = 1f
        e = false
    }

}
