/*
 * Decodes images from file, content and android.resource URIs into bitmaps, and offers pixel
 * helpers that binarize a mask, crop to detected content and apply a mask by alpha. decodeUri and
 * decodeFile take their bounds from getScreenWidth and getScreenHeight and hand off to
 * decodeSampled. decodeSampled runs two passes through decodeStream with one Options object: a
 * bounds-only pass that fills outWidth and outHeight, then a real decode using the sample size
 * that calculateSampleSize derives from them. Decode failures are printed and returned as null
 * rather than thrown.
 */
package com.dralavo.davinci.util

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.media.UnsupportedSchemeException
import android.net.Uri
import com.dralavo.module.davincijni.DavinciNative
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * bitmap
 */

class BitmapHelper {

    companion object {

        @JvmStatic
        fun decodeUri(context: Context, uri: Uri): Bitmap? {
            val maxWidth = getScreenWidth(context)
            val maxHeight = getScreenHeight(context)
            return decodeSampled(context, uri, maxWidth, maxHeight)
        }

        @JvmStatic
        fun decodeFile(context: Context, filepath: String): Bitmap? {
            // Wrapping the path as a file URI sends it through the same content-resolver route
            // that decodeUri uses.
            val uri = Uri.fromFile(File(filepath))
            val maxWidth = getScreenWidth(context)
            val maxHeight = getScreenHeight(context)
            return decodeSampled(context, uri, maxWidth, maxHeight)
        }

        /**
         * decode bitmap from uri, sampled down to fit [maxWidth] and [maxHeight]
         */
        @JvmStatic
        fun decodeSampled(context: Context, uri: Uri, maxWidth: Int, maxHeight: Int): Bitmap? {
            val options = BitmapFactory.Options()
            //需要bitmap，但不需要分配内存，计算大小
            options.inJustDecodeBounds = true
            // The bitmap from this pass is discarded; the call only fills options.outWidth and
            // options.outHeight, which calculateSampleSize reads next.
            decodeStream(context, uri, options)

            options.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight)

            // Both flags must be reset on the same options object before the second pass, or it
            // would again return only bounds; inScaled false keeps density scaling from resizing
            // the result.
            options.inJustDecodeBounds = false
            options.inScaled = false
            // Catching Throwable also turns an OutOfMemoryError from a large decode into null.
            return try {
                decodeStream(context, uri, options)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Chooses a reader by URI scheme; every failure is printed and becomes null, so callers
         * only ever see null.
         */
        private fun decodeStream(context: Context, uri: Uri, options: BitmapFactory.Options): Bitmap? {
            when (uri.scheme) {
                ContentResolver.SCHEME_FILE,
                ContentResolver.SCHEME_CONTENT -> return try {
                    // openInputStream handles both file and content URIs; use closes the stream
                    // after decoding, and a null stream yields null.
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        BitmapFactory.decodeStream(input, null, options)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                ContentResolver.SCHEME_ANDROID_RESOURCE -> {
                    try {
                        // only resId
                        val prefix = "android.resource://${context.packageName}/"
                        val resId = uri.toString().removePrefix(prefix).toInt()
                        return BitmapFactory.decodeResource(context.resources, resId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return null
                    }
                }
                else -> {
                    // scheme is unsupported
                    UnsupportedSchemeException("读取图片信息失败，不支持的uri类型:  $uri").printStackTrace()
                    // A null scheme, such as a bare path parsed as a Uri, also lands here.
                    return null
                }
            }
        }

        /**
         * Raises the divisor by one until neither side exceeds 1.4 times its limit; e.g. a
         * 4000x3000 image with limits 1080x1920 fails at 1 and 2 (4000 and 2000 exceed 1512) and
         * stops at 3 (1333 and 1000), returning 3.
         */
        private fun calculateSampleSize(options: BitmapFactory.Options, maxWidth: Int, maxHeight: Int): Int {
            // 增大 inSampleSize，直到宽和高都不再超过最大值的 1.4 倍
            var sampleSize = 1
            var i = 0
            while (i < Integer.MAX_VALUE) {
                // Each first comparison is implied by the second, so a side only counts when it
                // exceeds 1.4 times its limit; non-positive bounds from a failed bounds pass break
                // at once and give 1.
                if (!(options.outWidth / sampleSize > maxWidth && options.outWidth / sampleSize > maxWidth * 1.4 ||
                            options.outHeight / sampleSize > maxHeight && options.outHeight / sampleSize > maxHeight * 1.4)) {
                    break
                }

                // Steps by one, not by powers of two.
                sampleSize++
                i++
            }
            return sampleSize
        }

        /**
         * Rewrites mask in place: pixels whose mean of R, G and B exceeds threshold take colorAt's
         * RGB with that mean as alpha, and all others become transparent. For example, 0xFF808080
         * with threshold 100 has mean 128 and becomes colorAt's color at alpha 128.
         */
        fun binarizeMask(mask: Bitmap, threshold: Int, colorAt: Int) {
            val w = mask.width
            val h = mask.height
            val flatColors = IntArray(w * h)
            // A stride of w makes the flat array row-major, so index i is row i / w, column i % w.
            mask.getPixels(flatColors, 0, w, 0, 0, w, h)

            for (i in flatColors.indices) {
                // R、G、B分量才是灰度值
                val r = flatColors[i] shr 16 and 0x0ff
                val g = flatColors[i] shr 8 and 0x0ff
                val b = flatColors[i] and 0x0ff
                // Input alpha is ignored; only the RGB mean decides.
                val gray = (r + g + b) / 3
                if (gray > threshold) {
                    flatColors[i] = Color.argb(gray, Color.red(colorAt), Color.green(colorAt), Color.blue(colorAt))
                } else {
                    flatColors[i] = Color.TRANSPARENT
                }
            }

            // setPixels needs a mutable bitmap; the result is visible only through mask itself.
            mask.setPixels(flatColors, 0, w, 0, 0, w, h)
        }

        /**
         * Crops src to the rectangle that DavinciNative.getRect reports as [left, top, right,
         * bottom], widened by a 5 px margin clamped to the bitmap.
         */
        fun cropToContent(src: Bitmap): Bitmap {
            val rect = DavinciNative.getRect(src)
            // Returns src itself, not a copy, when no rectangle or an empty or inverted one is
            // found, so callers must not treat the result and src as separate bitmaps then.
            return if (rect == null || rect[0] >= rect[2] || rect[1] >= rect[3]) {
                src
            } else {
                // E.g. rect [10, 20, 100, 200] on a 105x300 bitmap gives left 5, top 15, right 105
                // (clamped from 105), bottom 205.
                val left = Math.max(rect[0] - 5, 0)
                val top = Math.max(rect[1] - 5, 0)
                val right = Math.min(rect[2] + 5, src.width)
                val bottom = Math.min(rect[3] + 5, src.height)
                val res = Rect(left, top, right, bottom)
                Bitmap.createBitmap(src, res.left, res.top, res.width(), res.height())
            }
        }

        /**
         * mask on layer:
         * targetBitmap, DST,
         * maskBitmap, SRC
         */
        fun applyMask(targetBitmap: Bitmap, maskBitmap: Bitmap): Bitmap {
            // Builds a new ARGB_8888 bitmap the size of targetBitmap, draws the target, then draws
            // the mask over it with DST_IN.
            val outBitmap = Bitmap.createBitmap(targetBitmap.width, targetBitmap.height, Bitmap.Config.ARGB_8888)
            val paint = Paint()
            val c = Canvas(outBitmap)

            // 显示目标图
            c.drawBitmap(targetBitmap, 0f, 0f, paint)

            // 设置遮罩模式
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

            // 画出遮罩图形
            val src = Rect(0, 0, maskBitmap.width, maskBitmap.height)
            val dst = Rect(0, 0, outBitmap.width, outBitmap.height)
            // The mask is stretched to the target's size; with DST_IN each pixel keeps the target
            // color while its alpha is multiplied by the mask's alpha, so transparent mask areas
            // erase the target.
            c.drawBitmap(maskBitmap, src, dst, paint)

            // Neither input is recycled; the caller owns all three bitmaps.
            return outBitmap
        }
    }
}
