/*
 * Turns raw packed pixel bytes into ARGB_8888 bitmaps, one setPixel call per pixel, walking rows
 * from top to bottom.
 */
@file:JvmName("ByteImageDecoderKt")

package com.midaza.venus.resource

import android.graphics.Bitmap
import android.graphics.Color

/**
 * RGB 格式解码
 */
fun decodeRgb24(byteArray: ByteArray, mWidth: Int, mHeight: Int): Bitmap {
    val bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)
    for (i in 0 until mHeight) {
        for (j in 0 until mWidth) {
            // Pixel (row i, column j) starts at (i*width+j)*3; with width 4, the pixel at row 1,
            // column 2 starts at byte 18. The array must hold width*height*3 bytes or indexing
            // throws.
            var b0 = byteArray[i * mWidth * 3 + j * 3].toInt()
            var b1 = byteArray[i * mWidth * 3 + j * 3 + 1].toInt()
            var b2 = byteArray[i * mWidth * 3 + j * 3 + 2].toInt()
            // Kotlin bytes are signed, so adding 256 restores the unsigned value: byte 0xC8 reads
            // as -56 and becomes 200.
            if (b0 < 0) {
                b0 += 256
            }
            if (b1 < 0) {
                b1 += 256
            }
            if (b2 < 0) {
                b2 += 256
            }
            bitmap.setPixel(j, i, Color.argb(255, b0, b1, b2))
        }
    }
    return bitmap
}


/**
 * RGBA 格式解码
 */
fun decodeArgb32(byteArray: ByteArray, mWidth: Int, mHeight: Int): Bitmap {
    val bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)
    for (i in 0 until mHeight) {
        for (j in 0 until mWidth) {
            var b0 = byteArray[i * mWidth * 4 + j * 4].toInt()
            var b1 = byteArray[i * mWidth * 4 + j * 4 + 1].toInt()
            var b2 = byteArray[i * mWidth * 4 + j * 4 + 2].toInt()
            var b3 = byteArray[i * mWidth * 4 + j * 4 + 3].toInt()
            if (b0 < 0) {
                b0 += 256
            }
            if (b1 < 0) {
                b1 += 256
            }
            if (b2 < 0) {
                b2 += 256
            }
            if (b3 < 0) {
                b3 += 256
            }
            // Bytes are taken in R, G, B, A order, with alpha as the fourth byte of each pixel.
            bitmap.setPixel(j, i, Color.argb(b3, b0, b1, b2))
        }
    }
    return bitmap
}
