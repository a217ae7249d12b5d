/*
 * Recycles a bitmap only when it is non-null and not already recycled, so null or repeated calls
 * do nothing.
 */
package com.dralavo.davinci.util

import android.graphics.Bitmap

object BitmapRecycler {
    /**
     * app 统一 bitmap 回收
     */
    fun recycle(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
