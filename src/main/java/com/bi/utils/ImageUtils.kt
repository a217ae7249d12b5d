package com.bi.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/**
 * Picture files: their format, and scaled copies as PNG or JPEG.
 */
object ImageUtils {

    private const val JPEG_QUALITY = 90

    /**
     * PNG for PNG (and WebP) pictures, which keep their transparency; JPEG for the rest.
     */
    @JvmStatic
    fun getCompressFormat(path: String): Bitmap.CompressFormat {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return when (options.outMimeType) {
            "image/png", "image/webp" -> Bitmap.CompressFormat.PNG
            else -> Bitmap.CompressFormat.JPEG
        }
    }

    /** A PNG copy whose longest side is at most maxSide (when scaleDown); true when written. */
    @JvmStatic
    fun toPng(src: String, dst: String, maxSide: Int, scaleDown: Boolean): Boolean =
        write(src, dst, Bitmap.CompressFormat.PNG) { w, h -> if (scaleDown) fitLongestSide(w, h, maxSide) else 1f }

    /** A JPEG copy whose longest side is at most maxSide (when scaleDown); true when written. */
    @JvmStatic
    fun toJpeg(src: String, dst: String, maxSide: Int, scaleDown: Boolean): Boolean =
        write(src, dst, Bitmap.CompressFormat.JPEG) { w, h -> if (scaleDown) fitLongestSide(w, h, maxSide) else 1f }

    /** A PNG copy scaled to the height. */
    @JvmStatic
    fun resizeToPng(src: String, dst: String, height: Int): Boolean =
        write(src, dst, Bitmap.CompressFormat.PNG) { _, h -> height.toFloat() / h }

    /** A JPEG copy scaled to the height. */
    @JvmStatic
    fun resizeToJpeg(src: String, dst: String, height: Int): Boolean =
        write(src, dst, Bitmap.CompressFormat.JPEG) { _, h -> height.toFloat() / h }

    /** A PNG copy at most width wide. */
    @JvmStatic
    fun scaleToPng(src: String, dst: String, width: Int): Boolean =
        write(src, dst, Bitmap.CompressFormat.PNG) { w, _ -> minOf(1f, width.toFloat() / w) }

    /** A JPEG copy at most width wide. */
    @JvmStatic
    fun scaleToJpeg(src: String, dst: String, width: Int): Boolean =
        write(src, dst, Bitmap.CompressFormat.JPEG) { w, _ -> minOf(1f, width.toFloat() / w) }

    private fun fitLongestSide(width: Int, height: Int, maxSide: Int): Float =
        minOf(1f, maxSide.toFloat() / maxOf(width, height))

    private fun write(src: String, dst: String, format: Bitmap.CompressFormat, scaleOf: (Int, Int) -> Float): Boolean {
        val bitmap = BitmapFactory.decodeFile(src) ?: return false
        val scale = scaleOf(bitmap.width, bitmap.height)
        val output = if (scale > 0f && scale != 1f) {
            Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
        } else {
            bitmap
        }
        return try {
            File(dst).parentFile?.mkdirs()
            FileOutputStream(dst).use { out -> output.compress(format, if (format == Bitmap.CompressFormat.JPEG) JPEG_QUALITY else 100, out) }
        } catch (e: java.io.IOException) {
            false
        } finally {
            if (output !== bitmap) {
                output.recycle()
            }
            bitmap.recycle()
        }
    }
}
