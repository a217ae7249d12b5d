package com.dralavo.davinci.editor.layers

import android.graphics.Bitmap
import android.os.Bundle

/** A cut-out portrait (the PNG at [path]); its tag names the cut-out it came from. */
class SegmentLayer(val path: String, bitmap: Bitmap?) : TransformLayer() {

    init {
        this.bitmap = bitmap
    }

    override fun toBundle(): Bundle = putTransform(Bundle().apply {
        putString(KEY_KIND, KIND)
        putString(KEY_PATH, path)
    })

    companion object {
        internal const val KIND = "segment"
    }
}
