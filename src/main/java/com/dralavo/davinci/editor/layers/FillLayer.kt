package com.dralavo.davinci.editor.layers

import android.graphics.Canvas

/** The canvas ground: one colour over the whole view. */
class FillLayer(val color: Int) : Layer() {
    override fun draw(canvas: Canvas, viewWidth: Int, viewHeight: Int) {
        canvas.drawColor(color)
    }
}
