/*
 * Keeps single ground, background and mask layers beside an ordered list of movable layers, and
 * one drawLayers pass paints them both on screen and in saveToFile, which scales that pass up to
 * the export width. A press goes through handleAt first, so a handle of the selected layer wins
 * over hitting a layer, and the chosen mode then steers each move. Every change to the list or to
 * a layer calls recordHistory before it mutates. That stores the list with each layer's State, and
 * undo or redo swap such a snapshot with the current one.
 */
package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.dralavo.davinci.editor.layers.FillLayer
import com.dralavo.davinci.editor.layers.Layer
import com.dralavo.davinci.editor.layers.LayerFactory
import com.dralavo.davinci.editor.layers.SegmentLayer
import com.dralavo.davinci.editor.layers.TextLayer
import com.dralavo.davinci.editor.layers.TransformLayer
import com.dralavo.davinci.util.BitmapRecycler
import java.io.File
import java.io.FileOutputStream
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * The editor canvas. From bottom to top it draws the ground colour, the background picture, the
 * movable layers (cut-outs, stickers, text boxes; the last added on top) and the background's mask
 * picture. The selected movable layer gets a frame with three handles: delete (top left), edit
 * (top right, text boxes only) and scale/turn (bottom right). One finger drags a layer, two
 * fingers scale and turn it. Adding, deleting, moving and text changes of movable layers can be
 * undone and redone; backgrounds are not part of the history.
 */
class DavinciView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    interface DavinciCallback {
        /**
         * Called only when the selection really changes; both arguments may be null.
         */
        fun onLayerSelected(newLayer: Layer?, oldLayer: Layer?)

        /**
         * Called only when undo availability flips, not on every recorded step.
         */
        fun onLayerUndoChanged(undo: Boolean)

        fun onLayerRedoChanged(redo: Boolean)

        /** The user deleted [layer] with its delete handle. */
        fun onLayerDeleted(layer: Layer)

        fun onTextLayerEditBtnClick(textLayer: TextLayer)
    }

    /**
     * Sizes are given in dp and turned into pixels; at density 3 the handle radius is 36 px and
     * the slop 24 px.
     */
    private val density = resources.displayMetrics.density
    private val handleRadius = 12 * density
    private val touchSlop = 8 * density

    private var groundLayer: Layer? = null
    private var bgImageLayer: Layer? = null
    private var maskLayer: Layer? = null
    /**
     * List order is draw order, so the last entry is on top; hit tests use lastOrNull to pick that
     * topmost layer.
     */
    private val layers = ArrayList<TransformLayer>()
    private var selected: TransformLayer? = null
    private var callback: DavinciCallback? = null

    /**
     * Each entry is the canvas as it was before one change; the list holds at most MAX_HISTORY
     * entries.
     */
    private val undoStack = ArrayList<Snapshot>()
    private val redoStack = ArrayList<Snapshot>()

    /** How many layers were placed with [newLayerLocation], to step each new one aside. */
    private var placedCount = 0

    // gesture state
    private var mode = MODE_NONE
    /**
     * Last finger position of a drag; it is updated only when a move is applied, so moves under
     * the slop add up until they pass it.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Values taken when a pinch or handle drag starts; scale and turn are computed from them
     * rather than added up move by move.
     */
    private var startDistance = 0f
    private var startAngle = 0f
    private var startScale = 1f
    private var startRotation = 0f
    /**
     * Whether the current gesture already stored its one history step.
     */
    private var historyRecorded = false
    /**
     * Handle under the finger at ACTION_DOWN; delete and edit act only when the finger lifts on
     * that same handle.
     */
    private var downOnHandle: Int = HANDLE_NONE

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * density
        color = Color.WHITE
    }
    /**
     * Wider translucent stroke drawn under the white frame.
     */
    private val frameShadePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3.5f * density
        color = 0x33000000
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    private val handleRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1 * density
        color = 0x66000000
    }
    private val glyphPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        strokeCap = Paint.Cap.ROUND
        color = 0xFF333333.toInt()
    }
    /**
     * Reused on every draw, so onDraw allocates no path.
     */
    private val framePath = Path()

    fun setDavinciCallback(callback: DavinciCallback?) {
        this.callback = callback
    }

    /** Where the next new layer goes: the centre, stepped aside a little for each layer placed. */
    val newLayerLocation: PointF
        get() {
            // Reading this property advances the counter: the steps run 0, 24, 48, 72 and 96 dp,
            // then start again at 0 on the sixth read.
            val step = 24 * density * (placedCount++ % 5)
            return PointF(width / 2f + step, height / 2f + step)
        }

    /** Number of text boxes on the canvas. */
    val textLayerCount: Int
        get() = layers.count { it is TextLayer }

    /**
     * Adds [layer]: a movable layer goes on top (sized to the canvas the first time); any other
     * layer becomes the ground.
     */
    fun addLayer(layer: Layer) {
        // The snapshot is taken before the layer joins the list, so undo removes it again.
        if (layer is TransformLayer) {
            recordHistory()
            fitNewLayer(layer)
            layers.add(layer)
            invalidate()
        } else {
            // The ground is not part of the history.
            groundLayer = layer
            invalidate()
        }
    }

    /**
     * Only the centre is set here; fitNewLayer changes nothing but the scale.
     */
    fun addLayerAt(layer: TransformLayer, x: Float, y: Float) {
        layer.setCenterX(x)
        layer.setCenterY(y)
        addLayer(layer)
    }

    fun addLayerAtCenter(layer: TransformLayer) {
        // Before layout, width and height are 0, so the layer lands at 0,0.
        addLayerAt(layer, width / 2f, height / 2f)
    }

    /**
     * Adds [layer] named [tag]; a layer of the same name is replaced in its place (the cut-out of
     * a picture made again).
     */
    fun addTaggedLayer(layer: TransformLayer, tag: String) {
        layer.tag = tag
        // Matching uses the first layer of that name, while selectLayerByName takes the last.
        val index = layers.indexOfFirst { it.tag == tag }
        if (index < 0) {
            addLayer(layer)
            return
        }
        // Replacing keeps the old layer's place in the draw order, and undo brings the old layer
        // back.
        recordHistory()
        fitNewLayer(layer)
        val old = layers.set(index, layer)
        // The old layer is no longer in the list, so the selection is cleared and the callback
        // hears of it.
        if (selected === old) {
            setSelectedLayer(null)
        }
        invalidate()
    }

    /** Selects the movable layer named [tag]; false when there is none. */
    fun selectLayerByName(tag: String): Boolean {
        val layer = layers.lastOrNull { it.tag == tag } ?: return false
        setSelectedLayer(layer)
        return true
    }

    /** Selects [layer] (null: none) and tells the callback when the selection changes. */
    fun setSelectedLayer(layer: Layer?) {
        // A layer that is not movable or not in the list counts as null and clears the selection.
        val newLayer = (layer as? TransformLayer)?.takeIf { layers.contains(it) }
        val old = selected
        // Same selection: the view only redraws, and the callback is not called.
        if (old === newLayer) {
            invalidate()
            return
        }
        selected = newLayer
        invalidate()
        callback?.onLayerSelected(newLayer, old)
    }

    fun hasSelectedTextLayer(): Boolean = selected is TextLayer

    fun setSelectedText(content: String) {
        val layer = selected as? TextLayer ?: return
        // An unchanged value records no history step, so undo never lands on an identical state.
        if (layer.text == content) return
        recordHistory()
        layer.text = content
        invalidate()
    }

    fun setSelectedTextFgColor(color: Int) {
        val layer = selected as? TextLayer ?: return
        if (layer.textColor == color) return
        recordHistory()
        layer.textColor = color
        invalidate()
    }

    fun setSelectedTextBgColor(color: Int) {
        val layer = selected as? TextLayer ?: return
        if (layer.bgColor == color) return
        recordHistory()
        layer.bgColor = color
        invalidate()
    }

    /** The background picture (null: none, the ground colour shows). */
    fun setImageBgLayer(layer: Layer?) {
        // Not part of the history, so undo leaves the background as it is.
        bgImageLayer = layer
        invalidate()
    }

    /** The picture drawn over every other layer (null: none). */
    fun setImageMaskLayer(layer: Layer?) {
        maskLayer = layer
        invalidate()
    }

    /** Removes the background picture and its mask; the ground colour shows again. */
    fun reset() {
        bgImageLayer = null
        maskLayer = null
        invalidate()
    }

    fun canUndo(): Boolean = undoStack.isNotEmpty()

    fun canRedo(): Boolean = redoStack.isNotEmpty()

    fun undo() {
        // The current canvas goes onto the redo stack before the older one is applied; redo below
        // mirrors this.
        val snapshot = undoStack.removeLastOrNull() ?: return
        redoStack.add(takeSnapshot())
        applySnapshot(snapshot)
    }

    fun redo() {
        val snapshot = redoStack.removeLastOrNull() ?: return
        undoStack.add(takeSnapshot())
        applySnapshot(snapshot)
    }

    /**
     * Draws the canvas without selection frame into a PNG at [path], at least 1080 pixels wide,
     * with the picture at [watermark] in the lower right corner when [useWatermark] is set.
     * Call off the main thread; throws when the file cannot be written.
     */
    fun saveToFile(path: String, useWatermark: Boolean, watermark: Uri?) {
        val w = width
        val h = height
        check(w > 0 && h > 0) { "canvas has no size yet" }
        // Example: a 720 px wide view gives 1.5 and a 1080 px bitmap; a 1440 px view keeps 1 and
        // exports 1440 px. Sizes are truncated to whole pixels.
        val outScale = maxOf(1f, OUTPUT_MIN_WIDTH / w.toFloat())
        val out = Bitmap.createBitmap((w * outScale).toInt(), (h * outScale).toInt(), Bitmap.Config.ARGB_8888)
        try {
            val canvas = Canvas(out)
            canvas.save()
            canvas.scale(outScale, outScale)
            drawLayers(canvas)
            // Restored before the watermark, so the watermark is placed in output pixels, not view
            // pixels.
            canvas.restore()
            if (useWatermark && watermark != null) {
                drawWatermark(canvas, watermark, out.width, out.height)
            }
            val file = File(path)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { stream ->
                if (!out.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    // use closes the stream on this throw, and finally still recycles the bitmap.
                    throw IllegalStateException("can not write $path")
                }
            }
        } finally {
            BitmapRecycler.recycle(out)
        }
    }

    private fun drawWatermark(canvas: Canvas, uri: Uri, outWidth: Int, outHeight: Int) {
        // No stream or an undecodable picture leaves the export without a watermark.
        val mark = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
        try {
            // Example: a 1080 px wide output gives a 237.6 px mark with a 27 px margin, and its
            // height follows the mark's own aspect ratio.
            val markWidth = outWidth * 0.22f
            val markHeight = markWidth * mark.height / mark.width
            val margin = outWidth * 0.025f
            val dst = RectF(outWidth - margin - markWidth, outHeight - margin - markHeight, outWidth - margin, outHeight - margin)
            canvas.drawBitmap(mark, null, dst, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        } finally {
            BitmapRecycler.recycle(mark)
        }
    }

    /** Keeps the movable layers (their pictures, place, size, turn and texts) in [outState]. */
    fun saveState(outState: Bundle) {
        // Layers whose toBundle returns null are not kept.
        outState.putParcelableArrayList(KEY_LAYERS, ArrayList(layers.mapNotNull { it.toBundle() }))
    }

    /** Builds again the movable layers [saveState] kept; the history starts empty. */
    fun restoreState(savedState: Bundle) {
        // Without the key the canvas and its history stay untouched.
        val kept = savedState.getParcelableArrayList<Bundle>(KEY_LAYERS) ?: return
        layers.clear()
        // Entries LayerFactory cannot rebuild are skipped.
        kept.mapNotNullTo(layers) { LayerFactory.fromBundle(context, it) }
        selected = null
        undoStack.clear()
        redoStack.clear()
        // Tells the callback that undo and redo are no longer available, if it had been told
        // otherwise.
        notifyHistory()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawLayers(canvas)
        // The frame is drawn only on screen; saveToFile calls drawLayers alone.
        selected?.let { drawSelection(canvas, it) }
    }

    private fun drawLayers(canvas: Canvas) {
        val w = width
        val h = height
        (groundLayer ?: DEFAULT_GROUND).draw(canvas, w, h)
        bgImageLayer?.draw(canvas, w, h)
        layers.forEach { it.draw(canvas, w, h) }
        maskLayer?.draw(canvas, w, h)
    }

    private fun drawSelection(canvas: Canvas, layer: TransformLayer) {
        // As used here, corners holds x,y pairs for top left (0,1), top right (2,3), bottom right
        // (4,5) and bottom left (6,7), and the path walks them in that order.
        val c = layer.corners()
        framePath.reset()
        framePath.moveTo(c[0], c[1])
        framePath.lineTo(c[2], c[3])
        framePath.lineTo(c[4], c[5])
        framePath.lineTo(c[6], c[7])
        framePath.close()
        canvas.drawPath(framePath, frameShadePaint)
        canvas.drawPath(framePath, framePaint)

        // delete: a cross
        drawHandle(canvas, c[0], c[1])
        // Half the glyph size, 40% of the handle radius.
        val d = handleRadius * 0.4f
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, glyphPaint)
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, glyphPaint)
        // scale and turn: a diagonal double arrow
        drawHandle(canvas, c[4], c[5])
        canvas.drawLine(c[4] - d, c[5] - d, c[4] + d, c[5] + d, glyphPaint)
        canvas.drawLine(c[4] + d, c[5] + d, c[4] + d, c[5], glyphPaint)
        canvas.drawLine(c[4] + d, c[5] + d, c[4], c[5] + d, glyphPaint)
        canvas.drawLine(c[4] - d, c[5] - d, c[4] - d, c[5], glyphPaint)
        canvas.drawLine(c[4] - d, c[5] - d, c[4], c[5] - d, glyphPaint)
        // edit (text boxes): a pencil stroke
        if (layer is TextLayer) {
            drawHandle(canvas, c[2], c[3])
            canvas.drawLine(c[2] - d, c[3] + d, c[2] + d, c[3] - d, glyphPaint)
            canvas.drawLine(c[2] - d, c[3] + d, c[2] - d * 0.2f, c[3] + d, glyphPaint)
        }
    }

    private fun drawHandle(canvas: Canvas, x: Float, y: Float) {
        canvas.drawCircle(x, y, handleRadius, handlePaint)
        canvas.drawCircle(x, y, handleRadius, handleRingPaint)
    }

    private fun handleAt(x: Float, y: Float): Int {
        val layer = selected ?: return HANDLE_NONE
        val c = layer.corners()
        val reach = handleRadius + touchSlop
        // Delete is tested first, so on a layer small enough for handles to overlap a press goes
        // to delete.
        return when {
            hypot(x - c[0], y - c[1]) <= reach -> HANDLE_DELETE
            layer is TextLayer && hypot(x - c[2], y - c[3]) <= reach -> HANDLE_EDIT
            hypot(x - c[4], y - c[5]) <= reach -> HANDLE_TRANSFORM
            else -> HANDLE_NONE
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the gesture.
                parent?.requestDisallowInterceptTouchEvent(true)
                lastX = event.x
                lastY = event.y
                historyRecorded = false
                downOnHandle = handleAt(event.x, event.y)
                // A press on delete or edit sets MODE_NONE and waits for ACTION_UP; a press off
                // any handle selects the topmost layer hit within the slop, or clears the
                // selection on empty space.
                mode = when (downOnHandle) {
                    HANDLE_TRANSFORM -> {
                        selected?.let { startHandleTransform(it, event.x, event.y) }
                        MODE_HANDLE
                    }
                    HANDLE_NONE -> {
                        val hit = layers.lastOrNull { it.contains(event.x, event.y, touchSlop) }
                        setSelectedLayer(hit)
                        if (hit != null) MODE_DRAG else MODE_NONE
                    }
                    else -> MODE_NONE
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val layer = selected
                // A second finger starts a pinch only on a selected layer, taking the start values
                // from the current two pointers.
                if (layer != null && event.pointerCount >= 2) {
                    startDistance = distance(event)
                    startAngle = angle(event)
                    startScale = layer.scale
                    startRotation = layer.rotation
                    mode = MODE_PINCH
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val layer = selected
                if (layer != null) {
                    when (mode) {
                        MODE_DRAG -> {
                            val dx = event.x - lastX
                            val dy = event.y - lastY
                            // A drag begins only past half the slop (12 px at density 3); once the
                            // gesture has stored its history step, every move applies.
                            if (historyRecorded || hypot(dx, dy) > touchSlop / 2) {
                                recordGestureHistory()
                                layer.moveBy(dx, dy)
                                lastX = event.x
                                lastY = event.y
                                invalidate()
                            }
                        }
                        MODE_PINCH -> if (event.pointerCount >= 2 && startDistance > 0) {
                            recordGestureHistory()
                            // Example: fingers 200 px apart moving to 300 px with a start scale of
                            // 1 give 1.5; the change in angle between the fingers is added to the
                            // start rotation.
                            layer.setScale(startScale * distance(event) / startDistance)
                            layer.setRotation(startRotation + angle(event) - startAngle)
                            invalidate()
                        }
                        MODE_HANDLE -> {
                            val cx = layer.getCenterX()
                            val cy = layer.getCenterY()
                            val dist = hypot(event.x - cx, event.y - cy)
                            // Guards the division when the press sat exactly on the layer centre.
                            if (startDistance > 0) {
                                recordGestureHistory()
                                layer.setScale(startScale * dist / startDistance)
                                layer.setRotation(startRotation + degrees(event.x - cx, event.y - cy) - startAngle)
                                invalidate()
                            }
                        }
                    }
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (mode == MODE_PINCH) {
                    // the finger left on the screen goes on dragging from where it is
                    val remaining = if (event.actionIndex == 0) 1 else 0
                    lastX = event.getX(remaining)
                    lastY = event.getY(remaining)
                    mode = MODE_DRAG
                }
            }
            MotionEvent.ACTION_UP -> {
                val layer = selected
                // Lifting off the handle pressed at ACTION_DOWN does nothing; the transform handle
                // has no action on release.
                if (layer != null && downOnHandle != HANDLE_NONE && downOnHandle == handleAt(event.x, event.y)) {
                    when (downOnHandle) {
                        HANDLE_DELETE -> deleteLayer(layer)
                        // handleAt returns HANDLE_EDIT only for a TextLayer, so the cast holds.
                        HANDLE_EDIT -> callback?.onTextLayerEditBtnClick(layer as TextLayer)
                    }
                }
                mode = MODE_NONE
                downOnHandle = HANDLE_NONE
            }
            MotionEvent.ACTION_CANCEL -> {
                mode = MODE_NONE
                downOnHandle = HANDLE_NONE
            }
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true
    }

    private fun startHandleTransform(layer: TransformLayer, x: Float, y: Float) {
        val cx = layer.getCenterX()
        val cy = layer.getCenterY()
        startDistance = hypot(x - cx, y - cy)
        startAngle = degrees(x - cx, y - cy)
        startScale = layer.scale
        startRotation = layer.rotation
    }

    private fun deleteLayer(layer: TransformLayer) {
        // The snapshot still holds the layer, so undo puts it back in its old place.
        recordHistory()
        layers.remove(layer)
        setSelectedLayer(null)
        callback?.onLayerDeleted(layer)
        invalidate()
    }

    private fun distance(event: MotionEvent): Float =
            hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))

    private fun angle(event: MotionEvent): Float =
            degrees(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))

    /**
     * atan2 yields -180 to 180 degrees, measured from the x axis toward y, which on screen points
     * down.
     */
    private fun degrees(dx: Float, dy: Float): Float = Math.toDegrees(atan2(dy, dx).toDouble()).toFloat()

    /**
     * Gives a layer added for the first time its size: a cut-out fills at most 80% of the canvas,
     * a sticker a third of its width.
     */
    private fun fitNewLayer(layer: TransformLayer) {
        // Skipped before layout or for empty content, so the layer keeps its current scale.
        if (!layer.needsInitialFit || width <= 0 || height <= 0 || layer.contentWidth <= 0 || layer.contentHeight <= 0) {
            return
        }
        // Example: on a 1000×1500 canvas an 800×600 cut-out gets min(1, 2) = 1, and a 300×300
        // sticker gets min(1.11, 1.67) = 1.11.
        val scale = if (layer is SegmentLayer) {
            minOf(width * 0.8f / layer.contentWidth, height * 0.8f / layer.contentHeight)
        } else {
            minOf(width / 3f / layer.contentWidth, height / 3f / layer.contentHeight)
        }
        layer.setScale(scale)
    }

    // ---- history

    private class Snapshot(val layers: List<TransformLayer>, val states: List<TransformLayer.State>, val selected: TransformLayer?)

    /**
     * The list is copied but its layers are the same objects; their place, scale and turn are
     * stored apart in State.
     */
    private fun takeSnapshot() = Snapshot(ArrayList(layers), layers.map { it.snapshot() }, selected)

    private fun applySnapshot(snapshot: Snapshot) {
        layers.clear()
        layers.addAll(snapshot.layers)
        // States pair with layers by index, so both lists must keep the same order.
        snapshot.layers.forEachIndexed { i, layer -> layer.restore(snapshot.states[i]) }
        notifyHistory()
        // The old selection comes back only if that layer is in the restored list, and
        // setSelectedLayer tells the callback.
        setSelectedLayer(snapshot.selected?.takeIf { layers.contains(it) })
        invalidate()
    }

    /** Keeps the state before a change; a new change drops what could be redone. */
    private fun recordHistory() {
        undoStack.add(takeSnapshot())
        // The 21st entry drops the oldest, so at most 20 steps can be undone.
        if (undoStack.size > MAX_HISTORY) {
            undoStack.removeAt(0)
        }
        redoStack.clear()
        notifyHistory()
    }

    /** One history step per gesture, taken when the gesture first changes something. */
    private fun recordGestureHistory() {
        if (!historyRecorded) {
            historyRecorded = true
            recordHistory()
        }
    }

    /**
     * The last values sent to the callback; both start false, matching the empty stacks.
     */
    private var notifiedUndo = false
    private var notifiedRedo = false

    private fun notifyHistory() {
        val canUndo = canUndo()
        val canRedo = canRedo()
        if (canUndo != notifiedUndo) {
            notifiedUndo = canUndo
            callback?.onLayerUndoChanged(canUndo)
        }
        if (canRedo != notifiedRedo) {
            notifiedRedo = canRedo
            callback?.onLayerRedoChanged(canRedo)
        }
    }

    companion object {
        private const val KEY_LAYERS = "davinci_view_layers"
        private const val MAX_HISTORY = 20
        private const val OUTPUT_MIN_WIDTH = 1080f
        /**
         * One white fill shared by every view that has no ground layer.
         */
        private val DEFAULT_GROUND = FillLayer(Color.WHITE)

        private const val MODE_NONE = 0
        private const val MODE_DRAG = 1
        private const val MODE_PINCH = 2
        private const val MODE_HANDLE = 3

        private const val HANDLE_NONE = 0
        private const val HANDLE_DELETE = 1
        private const val HANDLE_EDIT = 2
        private const val HANDLE_TRANSFORM = 3
    }
}
