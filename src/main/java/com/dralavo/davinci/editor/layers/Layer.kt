package com.dralavo.davinci.editor.layers

import android.graphics.Canvas
import android.os.Bundle

/**
 * One layer of the editor canvas (DavinciView). Layers draw in view coordinates; the canvas
 * keeps the fixed ones (colour, background picture, mask) and the movable ones (TransformLayer).
 */
abstract class Layer {

    /** Name given by the editor (a segment layer carries the tag of its cut-out). */
    var tag: String? = null

    abstract fun draw(canvas: Canvas, viewWidth: Int, viewHeight: Int)

    /** What is needed to build the layer again after the screen is recreated; null: not kept. */
    open fun toBundle(): Bundle? = null
}
