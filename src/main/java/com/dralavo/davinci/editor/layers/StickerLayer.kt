package com.dralavo.davinci.editor.layers

import android.graphics.Bitmap
import android.os.Bundle

/** A sticker picture (from the sticker panel or the album) at [path]. */
class StickerLayer(val path: String, bitmap: Bitmap?) : TransformLayer() {

    init {
        this.bitmap = bitmap
    }

    override fun toBundle(): Bundle = putTransform(Bundle().apply {
        putString(KEY_KIND, KIND)
        putString(KEY_PATH, path)
    })

    companion object {
        internal const val KIND = "sticker"
    }
}
