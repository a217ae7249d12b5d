/*
 * Setting text, textColor or bgColor calls render. render measures the widest line, lays the text
 * out centred, draws the box and text into a new bitmap and recycles the old bitmap. The bitmap's
 * size becomes the content size that TransformLayer uses to place and hit-test the layer.
 * snapshot, restore and toBundle add the three values to the base transform for undo and for
 * rebuilding in LayerFactory.fromBundle.
 */
package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import com.dralavo.davinci.util.BitmapRecycler
import kotlin.math.ceil

/**
 * A text box: the lines of [text] in [textColor] on a rounded box of [bgColor] (transparent: no
 * box). The box is drawn again into the layer's bitmap whenever one of them changes.
 */
class TextLayer(context: Context, text: String, textColor: Int, bgColor: Int) : TransformLayer() {

    private val density = context.resources.displayMetrics.density
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, context.resources.displayMetrics)
    }
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Lines wider than 70% of the screen width are wrapped by the StaticLayout.
     */
    private val maxLineWidth = (context.resources.displayMetrics.widthPixels * 0.7f).toInt()

    var text: String = text
        set(value) {
            field = value
            render()
        }

    var textColor: Int = textColor
        set(value) {
            field = value
            render()
        }

    var bgColor: Int = bgColor
        set(value) {
            field = value
            render()
        }

    /**
     * This runs after every property is initialized, so render sees the paints and colours. The
     * property setters are not called by their initializers.
     */
    init {
        // The layer is already drawn at its text size, so the canvas must not fit it.
        needsInitialFit = false
        render()
    }

    /**
     * For example, with density 2 the padding is 24 px horizontally and 16 px vertically. A widest
     * line of 100 px then gives a bitmap 148 px wide and layout.height + 32 px tall.
     */
    private fun render() {
        val padH = 12 * density
        val padV = 8 * density
        textPaint.color = textColor
        val content = if (text.isEmpty()) " " else text
        // The width is at least 1 px, so a line that measures 0 px still gives a valid layout
        // width. It is at most maxLineWidth.
        val lineWidth = ceil(content.split('\n').maxOf { textPaint.measureText(it) }).toInt().coerceIn(1, maxLineWidth)
        @Suppress("DEPRECATION")
        val layout = StaticLayout(content, textPaint, lineWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false)
        val width = (lineWidth + 2 * padH).toInt()
        val height = (layout.height + 2 * padV).toInt()
        // The old bitmap is recycled only after the new one is assigned, so draw never sees the
        // old bitmap between those steps.
        val old = bitmap
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // A fully transparent bgColor skips the box, leaving only the text on transparent pixels.
        if (Color.alpha(bgColor) != 0) {
            boxPaint.color = bgColor
            val radius = 6 * density
            canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, boxPaint)
        }
        canvas.translate(padH, padV)
        layout.draw(canvas)
        bitmap = bmp
        BitmapRecycler.recycle(old)
    }

    override fun snapshot(): State = TextState(super.snapshot(), text, textColor, bgColor)

    /**
     * Re-renders only when one of the three values differs. Each setter renders on its own, so a
     * restore can render up to three times.
     */
    override fun restore(state: State) {
        super.restore(state)
        if (state is TextState && (state.text != text || state.textColor != textColor || state.bgColor != bgColor)) {
            this.textColor = state.textColor
            this.bgColor = state.bgColor
            this.text = state.text
        }
    }

    override fun toBundle(): Bundle = putTransform(Bundle().apply {
        putString(KEY_KIND, KIND)
        putString(KEY_TEXT, text)
        putInt(KEY_TEXT_COLOR, textColor)
        putInt(KEY_BG_COLOR, bgColor)
    })

    class TextState(base: State, val text: String, val textColor: Int, val bgColor: Int) :
            State(base.cx, base.cy, base.scale, base.rotation)

    companion object {
        internal const val KIND = "text"
        internal const val KEY_TEXT = "text"
        internal const val KEY_TEXT_COLOR = "text_color"
        internal const val KEY_BG_COLOR = "bg_color"
        private const val TEXT_SIZE_SP = 22f
    }
}
