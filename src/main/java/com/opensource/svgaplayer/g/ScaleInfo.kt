/*
 * Works out how an image is scaled and shifted to sit inside a view for a given
 * ImageView.ScaleType. compute() writes the results into private fields, and the getters read them
 * only after it has run. Each call with nonzero sizes first resets the fields to no scale and no
 * shift. The scale type decides whether the width ratio or the height ratio sets the scale, and
 * the translation then centres or aligns the scaled image on the other axis.
 */
package com.opensource.svgaplayer.g

import android.widget.ImageView

/**
 * 根据 ScaleType 计算图像在视图中的缩放与平移
 */
class ScaleInfo {

    // 横向平移
    private var translateX = 0f
    // 竖向平移
    private var translateY = 0f

    /**
     * True when the x ratio sets the scale; reset() sets it back to false.
     */
    private var scaledByX = false

    // 横向缩放
    private var scaleX = 1f
    // 竖向缩放
    private var scaleY = 1f

    fun isScaledByX(): Boolean = scaledByX

    fun scaleX(): Float = scaleX

    fun scaleY(): Float = scaleY

    fun translateX(): Float = translateX

    fun translateY(): Float = translateY

    fun compute(
        viewWidth: Float,
        viewHeight: Float,
        imageWidth: Float,
        imageHeight: Float,
        scaleType: ImageView.ScaleType
    ) {
        // A zero size returns before reset(), so the results from the last call stay. This also avoids
        // dividing by zero below.
        if (viewWidth == 0F || viewHeight == 0F || imageWidth == 0F || imageHeight == 0F) {
            return
        }
        // Branches set only some fields, so this clears what an earlier call left, such as a
        // translateX from a fit by height.
        reset()
        val dx = (viewWidth - imageWidth) / 2
        val dy = (viewHeight - imageHeight) / 2
        // The image is wider in proportion than the view: a 200x100 image (ratio 2) in a 100x100
        // view (ratio 1) gives true.
        val wideDrawable = imageWidth / imageHeight > viewWidth / viewHeight
        val yScale = viewHeight / imageHeight
        val xScale = viewWidth / imageWidth
        when (scaleType) {
            ImageView.ScaleType.CENTER -> {
                translateX = dx
                translateY = dy
            }
            // The larger ratio sets the scale so the image covers the view. With 200x100 in
            // 100x100, yScale is 1, and translateX is (100 - 200) / 2 = -50, so 50 px are cut off
            // on each side.
            ImageView.ScaleType.CENTER_CROP -> {
                if (wideDrawable) {
                    scaledByX = false
                    scaleX = yScale
                    scaleY = yScale
                    translateX = (viewWidth - imageWidth * yScale) / 2
                } else {
                    scaledByX = true
                    scaleX = xScale
                    scaleY = xScale
                    translateY = (viewHeight - imageHeight * xScale) / 2
                }
            }
            // An image smaller than the view on both sides is only centred and keeps its size; any
            // other image fits as in FIT_CENTER.
            ImageView.ScaleType.CENTER_INSIDE -> {
                if (imageWidth < viewWidth && imageHeight < viewHeight) {
                    translateX = dx
                    translateY = dy
                } else {
                    if (wideDrawable) {
                        scaledByX = true
                        scaleX = xScale
                        scaleY = xScale
                        translateY = (viewHeight - imageHeight * xScale) / 2
                    } else {
                        scaledByX = false
                        scaleX = yScale
                        scaleY = yScale
                        translateX = (viewWidth - imageWidth * yScale) / 2
                    }
                }
            }
            // The smaller ratio sets the scale so the whole image fits. With 200x100 in 100x100,
            // the scale is 0.5 and translateY is (100 - 50) / 2 = 25.
            ImageView.ScaleType.FIT_CENTER -> {
                if (wideDrawable) {
                    scaledByX = true
                    scaleX = xScale
                    scaleY = xScale
                    translateY = (viewHeight - imageHeight * xScale) / 2
                } else {
                    scaledByX = false
                    scaleX = yScale
                    scaleY = yScale
                    translateX = (viewWidth - imageWidth * yScale) / 2
                }
            }
            // Same scale as FIT_CENTER but with no shift, so the image sits at the top left.
            ImageView.ScaleType.FIT_START -> {
                if (wideDrawable) {
                    scaledByX = true
                    scaleX = xScale
                    scaleY = xScale
                } else {
                    scaledByX = false
                    scaleX = yScale
                    scaleY = yScale
                }
            }
            ImageView.ScaleType.FIT_END -> {
                if (wideDrawable) {
                    scaledByX = true
                    scaleX = xScale
                    scaleY = xScale
                    // All the leftover space goes before the image, which puts it at the bottom:
                    // 100 - 50 = 50 for the example above.
                    translateY = viewHeight - imageHeight * xScale
                } else {
                    scaledByX = false
                    scaleX = yScale
                    scaleY = yScale
                    translateX = viewWidth - imageWidth * yScale
                }
            }
            // Each axis gets its own ratio, so the image is stretched to fill the view exactly.
            ImageView.ScaleType.FIT_XY -> {
                Math.max(xScale, yScale)
                // The scales are not uniform here; scaledByX records whether the x scale is the larger.
                scaledByX = xScale > yScale
                scaleX = xScale
                scaleY = yScale
            }
            else -> {
                scaledByX = true
                scaleX = xScale
                scaleY = xScale
            }
        }
    }

    /**
     * Identity values: no shift, a scale of 1, and the height ratio marked as the one in use.
     */
    private fun reset() {
        translateX = 0f
        translateY = 0f
        scaleX = 1f
        scaleY = 1f
        scaledByX = false
    }

}
