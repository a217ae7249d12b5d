package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import com.dralavo.davinci.util.BitmapHelper
import com.dralavo.davinci.util.DavinciLog

/**
 * Builds the canvas layers. Pictures are decoded no larger than the screen; a picture that cannot
 * be decoded gives a layer that draws nothing (and is logged).
 */
object LayerFactory {

    private const val TAG = "LayerFactory"

    /**
     * The white ground of a canvas of [viewWidth] x [viewHeight]; it covers the whole view, so the
     * layer size ([width] x [height]) only matters for a canvas of another size.
     */
    @JvmStatic
    fun createBgLayer(context: Context, viewWidth: Int, viewHeight: Int, width: Int, height: Int): Layer {
        return FillLayer(Color.WHITE)
    }

    /** The background picture at [path], cropped to cover the canvas. */
    @JvmStatic
    fun createBgImageLayer(context: Context, path: String, width: Int, height: Int): Layer =
            ImageFillLayer(path, decode(context, path))

    /** The mask picture of a background (drawn over the portrait), cropped like the background. */
    @JvmStatic
    fun createMaskLayer(context: Context, path: String, width: Int, height: Int): Layer =
            ImageFillLayer(path, decode(context, path))

    @JvmStatic
    fun createSegmentLayer(context: Context, path: String): SegmentLayer =
            SegmentLayer(path, decode(context, path))

    @JvmStatic
    fun createStickerLayer(context: Context, path: String): StickerLayer =
            StickerLayer(path, decode(context, path))

    /** A text box centred on ([x], [y]). */
    @JvmStatic
    fun createTextLayer(context: Context, content: String, textColor: Int, bgColor: Int, x: Float, y: Float): TextLayer {
        return TextLayer(context, content, textColor, bgColor).apply {
            setCenterX(x)
            setCenterY(y)
        }
    }

    /** A movable layer again from what [TransformLayer.toBundle] kept; null for an unknown kind. */
    @JvmStatic
    fun fromBundle(context: Context, bundle: Bundle): TransformLayer? {
        val layer = when (bundle.getString(TransformLayer.KEY_KIND)) {
            SegmentLayer.KIND -> bundle.getString(TransformLayer.KEY_PATH)?.let { createSegmentLayer(context, it) }
            StickerLayer.KIND -> bundle.getString(TransformLayer.KEY_PATH)?.let { createStickerLayer(context, it) }
            TextLayer.KIND -> TextLayer(context, bundle.getString(TextLayer.KEY_TEXT) ?: "",
                    bundle.getInt(TextLayer.KEY_TEXT_COLOR, Color.BLACK), bundle.getInt(TextLayer.KEY_BG_COLOR, Color.WHITE))
            else -> null
        }
        layer?.readTransform(bundle)
        return layer
    }

    private fun decode(context: Context, path: String) = BitmapHelper.decodeFile(context, path).also {
        if (it == null) DavinciLog.instance.error(TAG, "can not decode $path")
    }
}
