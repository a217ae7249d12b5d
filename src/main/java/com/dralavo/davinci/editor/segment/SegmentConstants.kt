package com.dralavo.davinci.editor.segment

object SegmentConstants {
    /**
     * Colour of the kept pixels of a portrait mask (opaque, so a cut-out keeps them whole). The
     * editing view shows it half transparent over the picture.
     */
    const val MASK_COLOR: Int = 0xFF7B61FF.toInt()
}
