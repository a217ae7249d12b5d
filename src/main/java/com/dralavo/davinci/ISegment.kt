package com.dralavo.davinci

import android.graphics.Bitmap

/**
 * Portrait segmentation supplied by the host (DavinciOption.segmentClass). Every call runs off the
 * main thread and returns null when the engine cannot produce a result.
 */
interface ISegment {

    /** Mask of the head only; kept pixels take [level] as their colour, the rest are transparent. */
    fun getAlphaHeadMask(src: Bitmap, level: Int): Bitmap?

    /** The picture with its background removed. */
    fun removeBg(src: Bitmap): Bitmap?

    /** The head cut out of the picture. */
    fun fetchHead(src: Bitmap): Bitmap?

    /** Grey mask of the portrait (white kept, black background), same size as [src]. */
    fun getMaskWithoutBg(src: Bitmap): Bitmap?

    /** The hair cut out of the picture. */
    fun fetchHair(src: Bitmap): Bitmap?

    /** Mask of the portrait; pixels brighter than the engine's threshold take [minVal]. */
    fun getAlphaMaskWithoutBg(src: Bitmap, minVal: Int): Bitmap?
}
