/*
 * Holds a centre, scale and rotation. matrix() rebuilds the bitmap-to-view matrix from them on
 * every call, and draw, corners and contains all use it. snapshot and restore copy the transform
 * for undo. putTransform and readTransform copy it, together with the tag, to and from a Bundle.
 * Subclasses supply the bitmap, and the content size is 0 x 0 until they do.
 */
package com.dralavo.davinci.editor.layers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle

/**
 * A layer the user moves, scales and turns: a bitmap placed by its centre, scale and rotation (in
 * degrees) in view coordinates.
 */
abstract class TransformLayer : Layer() {

    protected var bitmap: Bitmap? = null
    private var cx = 0f
    private var cy = 0f
    /**
     * Only setScale clamps. restore and readTransform assign the value as given.
     */
    var scale = 1f
        private set
    var rotation = 0f
        private set

    /** True until the canvas has given the layer its first size (see DavinciView.fitNewLayer). */
    var needsInitialFit = true
        internal set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val matrix = Matrix()
    private val inverse = Matrix()

    val contentWidth: Int get() = bitmap?.width ?: 0
    val contentHeight: Int get() = bitmap?.height ?: 0

    fun setCenterX(x: Float) {
        cx = x
    }

    fun setCenterY(y: Float) {
        cy = y
    }

    fun getCenterX(): Float = cx

    fun getCenterY(): Float = cy

    fun setScale(value: Float) {
        // For example, 30 becomes 20 and 0.01 becomes 0.05. Any explicit scale also clears
        // needsInitialFit.
        scale = value.coerceIn(MIN_SCALE, MAX_SCALE)
        needsInitialFit = false
    }

    fun setRotation(degrees: Float) {
        // The remainder keeps its sign: -450 becomes -90 and 370 becomes 10.
        rotation = degrees % 360f
    }

    fun moveBy(dx: Float, dy: Float) {
        cx += dx
        cy += dy
    }

    /**
     * Moves the bitmap centre to the origin, scales, rotates about that centre and then moves it
     * to (cx, cy). For example, for a 200x100 bitmap at scale 2 and centre (500, 400), the corner
     * (0, 0) goes to (-100, -50), then (-200, -100), then (300, 300). The same Matrix is returned
     * each time and overwritten by the next call.
     */
    fun matrix(): Matrix {
        matrix.reset()
        matrix.postTranslate(-contentWidth / 2f, -contentHeight / 2f)
        matrix.postScale(scale, scale)
        matrix.postRotate(rotation)
        matrix.postTranslate(cx, cy)
        return matrix
    }

    /** Corners in view coordinates: left-top, right-top, right-bottom, left-bottom (x, y pairs). */
    fun corners(): FloatArray {
        val pts = floatArrayOf(0f, 0f, contentWidth.toFloat(), 0f,
                contentWidth.toFloat(), contentHeight.toFloat(), 0f, contentHeight.toFloat())
        matrix().mapPoints(pts)
        return pts
    }

    /** Whether the view point (x, y) falls on the layer, with [slop] pixels of margin. */
    fun contains(x: Float, y: Float, slop: Float): Boolean {
        // A matrix that cannot be inverted, such as one at scale 0, means no point is on the
        // layer.
        if (!matrix().invert(inverse)) return false
        val pt = floatArrayOf(x, y)
        inverse.mapPoints(pt)
        // Converts the view-pixel slop into bitmap pixels. For example, slop 20 at scale 2 gives a
        // margin of 10 bitmap pixels, which is 20 view pixels.
        val margin = slop / scale
        return RectF(-margin, -margin, contentWidth + margin, contentHeight + margin).contains(pt[0], pt[1])
    }

    override fun draw(canvas: Canvas, viewWidth: Int, viewHeight: Int) {
        val bmp = bitmap ?: return
        if (bmp.isRecycled) return
        canvas.drawBitmap(bmp, matrix(), paint)
    }

    /** Place, size and turn, for undo. */
    open fun snapshot(): State = State(cx, cy, scale, rotation)

    /**
     * Leaves needsInitialFit unchanged and does not clamp the scale.
     */
    open fun restore(state: State) {
        cx = state.cx
        cy = state.cy
        scale = state.scale
        rotation = state.rotation
    }

    protected fun putTransform(bundle: Bundle): Bundle {
        bundle.putString(KEY_TAG, tag)
        bundle.putFloat(KEY_CX, cx)
        bundle.putFloat(KEY_CY, cy)
        bundle.putFloat(KEY_SCALE, scale)
        bundle.putFloat(KEY_ROTATION, rotation)
        return bundle
    }

    /**
     * Missing keys read as 0, except scale, which reads as 1. The layer is marked as fitted, so
     * the canvas keeps the stored size.
     */
    internal fun readTransform(bundle: Bundle) {
        tag = bundle.getString(KEY_TAG)
        cx = bundle.getFloat(KEY_CX)
        cy = bundle.getFloat(KEY_CY)
        scale = bundle.getFloat(KEY_SCALE, 1f)
        rotation = bundle.getFloat(KEY_ROTATION)
        needsInitialFit = false
    }

    open class State(val cx: Float, val cy: Float, val scale: Float, val rotation: Float)

    companion object {
        const val MIN_SCALE = 0.05f
        const val MAX_SCALE = 20f
        internal const val KEY_KIND = "kind"
        internal const val KEY_PATH = "path"
        private const val KEY_TAG = "tag"
        private const val KEY_CX = "cx"
        private const val KEY_CY = "cy"
        private const val KEY_SCALE = "scale"
        private const val KEY_ROTATION = "rotation"
    }
}
