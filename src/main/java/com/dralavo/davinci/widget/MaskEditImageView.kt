package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.dralavo.davinci.editor.segment.ISegmentCallback
import com.dralavo.davinci.editor.segment.SegmentConstants
import com.dralavo.davinci.util.BitmapHelper
import com.dralavo.davinci.util.BitmapRecycler
import java.io.File
import java.io.FileOutputStream
import kotlin.math.hypot

/**
 * Shows a picture with the portrait mask over it (half transparent) and lets the user correct the
 * mask: one finger paints the mask in (or erases it, in mask mode), two fingers zoom and move the
 * picture. While painting, a magnifier in a top corner shows the area under the finger. Strokes
 * can be undone and redone; [hasChanged] tells whether the mask was edited since the last
 * [setHasChanged] (false).
 */
class MaskEditImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    private class Stroke(val path: Path, val width: Float, val erase: Boolean)

    private val density = resources.displayMetrics.density

    private var image: Bitmap? = null
    /** The mask as set by [setMaskBitmap]; the strokes are replayed on a copy of it. */
    private var baseMask: Bitmap? = null
    private var mask: Bitmap? = null
    private var maskCanvas: Canvas? = null
    private val strokes = ArrayList<Stroke>()
    private val undone = ArrayList<Stroke>()
    private var current: Stroke? = null

    private var eraseMode = false
    private var brushWidthDp = 20f
    private var changed = false
    private var callback: ISegmentCallback? = null
    private var zoomShape = 0

    private val imageMatrix = Matrix()
    private val inverse = Matrix()
    private var fitted = false

    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val maskShowPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply { alpha = 128 }
    private val brushPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * density
        color = Color.WHITE
    }
    private val zoomBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        color = Color.WHITE
    }

    // gestures
    private var mode = MODE_NONE
    private var lastX = 0f
    private var lastY = 0f
    private var lastDistance = 0f
    private var lastMidX = 0f
    private var lastMidY = 0f
    private var touchX = 0f
    private var touchY = 0f

    fun setICallback(callback: ISegmentCallback?) {
        this.callback = callback
    }

    /** Magnifier shape: 0 a circle, anything else a square. */
    fun setZoomViewShape(shape: Int) {
        zoomShape = shape
    }

    /** true: strokes erase the mask; false: they paint it. */
    fun setMaskMode(isErase: Boolean) {
        eraseMode = isErase
    }

    /** Brush width in dp on the screen (the tool bar's seek bar value), at least 2. */
    fun setMaskPaintWidth(width: Int) {
        brushWidthDp = width.coerceAtLeast(2).toFloat()
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        image = bitmap
        fitted = false
        invalidate()
    }

    fun setImageURI(uri: Uri?) {
        setImageBitmap(uri?.let { BitmapHelper.decodeUri(context, it) })
    }

    /**
     * Shows the picture at [path], decoded like the masks are made (no larger than the screen),
     * keeping the mask and the zoom.
     */
    fun setBaseImage(path: String?) {
        if (path == null || !File(path).exists()) return
        image = BitmapHelper.decodeFile(context, path)
        invalidate()
    }

    /** Fits the picture into the view again (drops zoom and move). */
    fun resetView() {
        fitted = false
        invalidate()
    }

    /** The mask to edit; stretched to the picture when the sizes differ. Starts a new history. */
    fun setMaskBitmap(bitmap: Bitmap?) {
        clearMask()
        if (bitmap == null) return
        val img = image
        baseMask = if (img != null && (img.width != bitmap.width || img.height != bitmap.height)) {
            Bitmap.createScaledBitmap(bitmap, img.width, img.height, true)
        } else {
            bitmap.copy(Bitmap.Config.ARGB_8888, false)
        }
        rebuildMask()
    }

    fun clearMask() {
        strokes.clear()
        undone.clear()
        current = null
        BitmapRecycler.recycle(mask)
        BitmapRecycler.recycle(baseMask)
        mask = null
        baseMask = null
        maskCanvas = null
        notifyHistory()
        invalidate()
    }

    fun hasChanged(): Boolean = changed

    fun setHasChanged(changed: Boolean) {
        this.changed = changed
    }

    fun undo() {
        val stroke = strokes.removeLastOrNull() ?: return
        undone.add(stroke)
        rebuildMask()
        changed = true
        notifyHistory()
    }

    fun redo() {
        val stroke = undone.removeLastOrNull() ?: return
        strokes.add(stroke)
        drawStroke(stroke)
        changed = true
        notifyHistory()
        invalidate()
    }

    /** Writes the mask as edited to [path] (PNG). False when there is no mask or writing failed. */
    fun saveMask(path: String): Boolean {
        val m = mask ?: return false
        return try {
            FileOutputStream(path).use { m.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun rebuildMask() {
        BitmapRecycler.recycle(mask)
        val base = baseMask
        if (base == null) {
            mask = null
            maskCanvas = null
        } else {
            val m = base.copy(Bitmap.Config.ARGB_8888, true)
            mask = m
            maskCanvas = Canvas(m)
            strokes.forEach { drawStroke(it) }
        }
        invalidate()
    }

    private fun drawStroke(stroke: Stroke) {
        val canvas = maskCanvas ?: return
        brushPaint.strokeWidth = stroke.width
        if (stroke.erase) {
            brushPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            brushPaint.color = Color.TRANSPARENT
        } else {
            brushPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
            brushPaint.color = SegmentConstants.MASK_COLOR
        }
        canvas.drawPath(stroke.path, brushPaint)
    }

    private var notifiedUndo = false
    private var notifiedRedo = false

    /** Tells the callback only when undo or redo becomes possible or impossible. */
    private fun notifyHistory() {
        val canUndo = strokes.isNotEmpty()
        val canRedo = undone.isNotEmpty()
        if (canUndo != notifiedUndo || canRedo != notifiedRedo) {
            notifiedUndo = canUndo
            notifiedRedo = canRedo
            callback?.notifyCanUndoRedoStateChanged(canUndo, canRedo)
        }
    }

    private fun fitIfNeeded() {
        val img = image ?: return
        if (fitted || width == 0 || height == 0) return
        val scale = minOf(width / img.width.toFloat(), height / img.height.toFloat())
        imageMatrix.reset()
        imageMatrix.postScale(scale, scale)
        imageMatrix.postTranslate((width - img.width * scale) / 2f, (height - img.height * scale) / 2f)
        fitted = true
    }

    private fun currentScale(): Float {
        val values = FloatArray(9)
        imageMatrix.getValues(values)
        return values[Matrix.MSCALE_X]
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitted = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val img = image ?: return
        if (img.isRecycled) return
        fitIfNeeded()
        drawContent(canvas, imageMatrix)
        if (mode == MODE_PAINT) {
            canvas.drawCircle(touchX, touchY, brushWidthDp * density / 2f, cursorPaint)
            drawMagnifier(canvas)
        }
    }

    private fun drawContent(canvas: Canvas, matrix: Matrix) {
        image?.let { canvas.drawBitmap(it, matrix, imagePaint) }
        mask?.let { canvas.drawBitmap(it, matrix, maskShowPaint) }
    }

    /** Twice-magnified view of the area under the finger, in the top corner away from it. */
    private fun drawMagnifier(canvas: Canvas) {
        val size = minOf(width, height) * 0.3f
        val margin = 8 * density
        val left = if (touchX < width / 2f && touchY < size + 2 * margin) width - size - margin else margin
        val rect = RectF(left, margin, left + size, margin + size)
        val clip = Path().apply {
            if (zoomShape == 0) addOval(rect, Path.Direction.CW) else addRect(rect, Path.Direction.CW)
        }
        canvas.save()
        canvas.clipPath(clip)
        canvas.drawColor(Color.DKGRAY)
        val zoom = Matrix(imageMatrix)
        zoom.postScale(2f, 2f, touchX, touchY)
        zoom.postTranslate(rect.centerX() - touchX, rect.centerY() - touchY)
        drawContent(canvas, zoom)
        canvas.drawCircle(rect.centerX(), rect.centerY(), brushWidthDp * density, cursorPaint)
        canvas.restore()
        canvas.drawPath(clip, zoomBorderPaint)
    }

    private fun toImage(x: Float, y: Float): FloatArray {
        imageMatrix.invert(inverse)
        val pt = floatArrayOf(x, y)
        inverse.mapPoints(pt)
        return pt
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (image == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                lastX = event.x
                lastY = event.y
                touchX = event.x
                touchY = event.y
                if (mask != null) {
                    val pt = toImage(event.x, event.y)
                    val path = Path().apply { moveTo(pt[0], pt[1]); lineTo(pt[0] + 0.1f, pt[1]) }
                    current = Stroke(path, brushWidthDp * density / currentScale(), eraseMode).also { drawStroke(it) }
                    mode = MODE_PAINT
                } else {
                    mode = MODE_MOVE
                }
                invalidate()
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount >= 2) {
                // a second finger turns the stroke begun into a zoom
                if (current != null) {
                    current = null
                    rebuildMask()
                }
                mode = MODE_ZOOM
                lastDistance = hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))
                lastMidX = (event.getX(0) + event.getX(1)) / 2f
                lastMidY = (event.getY(0) + event.getY(1)) / 2f
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> when (mode) {
                MODE_PAINT -> {
                    val stroke = current
                    if (stroke != null) {
                        val pt = toImage(event.x, event.y)
                        stroke.path.lineTo(pt[0], pt[1])
                        drawStroke(stroke)
                        touchX = event.x
                        touchY = event.y
                        invalidate()
                    }
                }
                MODE_ZOOM -> if (event.pointerCount >= 2) {
                    val distance = hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))
                    val midX = (event.getX(0) + event.getX(1)) / 2f
                    val midY = (event.getY(0) + event.getY(1)) / 2f
                    if (lastDistance > 0) {
                        val factor = distance / lastDistance
                        val next = currentScale() * factor
                        if (next in MIN_ZOOM * fitScale()..MAX_ZOOM * fitScale()) {
                            imageMatrix.postScale(factor, factor, midX, midY)
                        }
                    }
                    imageMatrix.postTranslate(midX - lastMidX, midY - lastMidY)
                    lastDistance = distance
                    lastMidX = midX
                    lastMidY = midY
                    invalidate()
                }
                MODE_MOVE -> {
                    imageMatrix.postTranslate(event.x - lastX, event.y - lastY)
                    lastX = event.x
                    lastY = event.y
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                val stroke = current
                if (mode == MODE_PAINT && stroke != null) {
                    strokes.add(stroke)
                    undone.clear()
                    drawStroke(stroke)
                    changed = true
                    notifyHistory()
                }
                current = null
                mode = MODE_NONE
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                if (current != null) {
                    current = null
                    rebuildMask()
                }
                mode = MODE_NONE
                invalidate()
            }
        }
        return true
    }

    private fun fitScale(): Float {
        val img = image ?: return 1f
        if (width == 0 || height == 0) return 1f
        return minOf(width / img.width.toFloat(), height / img.height.toFloat())
    }

    companion object {
        private const val MODE_NONE = 0
        private const val MODE_PAINT = 1
        private const val MODE_ZOOM = 2
        private const val MODE_MOVE = 3
        private const val MIN_ZOOM = 0.5f
        private const val MAX_ZOOM = 8f
    }
}
