package com.yy.bi.videoeditor.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * Stateless holder: all behavior sits in the companion object, so callers use the static methods
 * without creating an instance.
 */
class VeImageAutoScaleUtils {

    /**
     * Output layout for scaleImage when a target size is given. FIT modes letterbox the whole
     * image over a black backdrop, or a white one for the WHITE variants. FILL_BLUR letterboxes
     * over a background made from the image itself. FILL_CENTER covers the whole target and crops
     * what overflows.
     */
    enum class FILL_MODE {
        FIT_CENTER, FIT_TOP, FIT_BOTTOM, FIT_CENTER_WHITE, FIT_TOP_WHITE, FIT_BOTTOM_WHITE, FILL_BLUR, FILL_CENTER
    }

    companion object {
        @JvmStatic
        fun parseFillMode(s: String): FILL_MODE {
            // Matching is exact and case-sensitive; any unrecognized string, including an empty
            // one, falls back to FILL_CENTER rather than failing.
            return when (s) {
                "fitCenter" -> FILL_MODE.FIT_CENTER
                "fitTop" -> FILL_MODE.FIT_TOP
                "fitBottom" -> FILL_MODE.FIT_BOTTOM
                "fitCenterWhite" -> FILL_MODE.FIT_CENTER_WHITE
                "fitTopWhite" -> FILL_MODE.FIT_TOP_WHITE
                "fitBottomWhite" -> FILL_MODE.FIT_BOTTOM_WHITE
                "fillBlur" -> FILL_MODE.FILL_BLUR
                "fillCenter" -> FILL_MODE.FILL_CENTER
                else -> FILL_MODE.FILL_CENTER
            }
        }

        /**
         * Reads the image at inputUri, caps its width at 1500 px, optionally composes it onto a
         * reqWidth by reqHeight canvas according to fillMode, and writes the result to outputFile.
         * Composition runs only when both requested sizes are above zero. Every Exception is
         * logged and swallowed, so callers get no error signal and outputFile may be missing or
         * partial. Glide's get() blocks, so this must run off the main thread.
         */
        @JvmStatic
        fun scaleImage(inputUri: Uri, outputFile: File, reqWidth: Float, reqHeight: Float, fillMode: FILL_MODE) {

            var inputStream: InputStream? = null
            // A second stream on the source, used only by the copy-through path; it is declared
            // here so finally can close it.
            var out: InputStream? = null
            var bos: BufferedOutputStream? = null
            try {
                val appContext = RuntimeInfo.sAppContext

                //-----------Open the image; a missing stream fails the call and is logged below
                inputStream = BufferedInputStream(appContext.contentResolver.openInputStream(inputUri)!!)

                // The bounds-only decode reads the header and allocates no pixels; if decoding
                // fails, BitmapFactory leaves outWidth and outHeight at -1.
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(inputStream, null, options)
                // The bounds pass consumes the stream, so the copy path below opens a fresh one,
                // and Glide loads from the URI itself.
                inputStream.close()
                var rawWidth = options.outWidth
                var rawHeight = options.outHeight

                //-----------Check the image original size first
                if (rawWidth < 1500 && rawHeight < 1500 && reqWidth == 0f && reqHeight == 0f) {
                    out = appContext.contentResolver.openInputStream(inputUri)
                    bos = BufferedOutputStream(FileOutputStream(outputFile))
                    FileUtils2.copyStream(out, bos)
                    // Returning still runs finally, which closes out and bos; closing the buffered
                    // stream flushes its remaining bytes to disk.
                    return
                }

                //-----------Calc the target size
                if (rawWidth > 1500) {
                    // Keeps the aspect ratio: 3000 by 2000 gives 2000 / (3000 / 1500) = 1000, so
                    // Glide is asked for 1500 by 1000. Height alone is not capped, so a 1000 by
                    // 4000 image is requested at full size.
                    rawHeight = (rawHeight / (rawWidth.toFloat() / 1500)).toInt()
                    rawWidth = 1500
                }

                //-----------Get original bitmap
                var destBitmap = Glide.with(appContext).asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .load(inputUri)
                        .submit(rawWidth,rawHeight)
                        .get()

                //-----------Get cropped bitmap
                if (reqWidth > 0 && reqHeight > 0) {

                    // Builds the background layer. Solid backgrounds match destBitmap's size,
                    // while FILL_BLUR derives its background from destBitmap through
                    // BitmapUtils.scaleBitmap. The trailing !! turns a null result into an
                    // exception caught below.
                    val bgBmp = when (fillMode) {
                        VeImageAutoScaleUtils.FILL_MODE.FIT_CENTER, VeImageAutoScaleUtils.FILL_MODE.FIT_BOTTOM, VeImageAutoScaleUtils.FILL_MODE.FIT_TOP ->
                            BitmapUtils.createSolidBitmap(Color.BLACK, destBitmap.width, destBitmap.height)
                        VeImageAutoScaleUtils.FILL_MODE.FIT_CENTER_WHITE, VeImageAutoScaleUtils.FILL_MODE.FIT_BOTTOM_WHITE, VeImageAutoScaleUtils.FILL_MODE.FIT_TOP_WHITE ->
                            BitmapUtils.createSolidBitmap(Color.WHITE, destBitmap.width, destBitmap.height)
                        VeImageAutoScaleUtils.FILL_MODE.FILL_CENTER ->
                            BitmapUtils.createSolidBitmap(Color.BLACK, destBitmap.width, destBitmap.height)
                        VeImageAutoScaleUtils.FILL_MODE.FILL_BLUR ->
                            BitmapUtils.scaleBitmap(destBitmap, 1f, 10f)
                    }!!
                    // Cover rectangle: scales the background until it fills reqWidth by reqHeight
                    // on both axes and centers it, so negative left or top offsets crop the
                    // overflow. Example: a 1500 by 1000 background into 720 by 1280 gives width
                    // 1280 / 1000 * 1500 = 1920 and left (720 - 1920) / 2 = -600, so the result is
                    // Rect(-600, 0, 1320, 1280).
                    val srcRectBg: Rect
                    if (bgBmp.width >= bgBmp.height) {
                        var finalWidth = reqHeight / bgBmp.height * bgBmp.width
                        var finalHeight = reqHeight
                        if (finalWidth < reqWidth) {
                            finalHeight = reqHeight * reqWidth / finalWidth
                            finalWidth = reqWidth
                        }

                        val l = ((reqWidth - finalWidth) / 2f).toInt()
                        val t = ((reqHeight - finalHeight) / 2f).toInt()
                        srcRectBg = Rect(l, t, finalWidth.toInt() + l, finalHeight.toInt() + t)
                    } else {
                        var finalHeight = reqWidth / bgBmp.width * bgBmp.height
                        var finalWidth = reqWidth
                        if (finalHeight < reqHeight) {
                            finalWidth = reqWidth * reqHeight / finalHeight
                            finalHeight = reqHeight
                        }

                        val l = ((reqWidth - finalWidth) / 2f).toInt()
                        val t = ((reqHeight - finalHeight) / 2f).toInt()
                        srcRectBg = Rect(l, t, finalWidth.toInt() + l, finalHeight.toInt() + t)
                    }

                    // Fit rectangle: scales until one axis matches the target and the other fits
                    // inside, then centers the result. It takes the aspect ratio from bgBmp, not
                    // destBitmap. Same example: height 720 / 1500 * 1000 = 480 and top (1280 -
                    // 480) / 2 = 400, so the result is Rect(0, 400, 720, 880), leaving 400 px
                    // bands above and below.
                    val srcRect: Rect
                    if (bgBmp.width >= bgBmp.height) {
                        var finalHeight = reqWidth / bgBmp.width * bgBmp.height
                        var finalWidth = reqWidth
                        if (finalHeight > reqHeight) {
                            finalWidth = reqWidth * reqHeight / finalHeight
                            finalHeight = reqHeight
                        }

                        val l = ((reqWidth - finalWidth) / 2f).toInt()
                        val t = ((reqHeight - finalHeight) / 2f).toInt()
                        srcRect = Rect(l, t, finalWidth.toInt() + l, finalHeight.toInt() + t)
                    } else {
                        var finalWidth = reqHeight / bgBmp.height * bgBmp.width
                        var finalHeight = reqHeight
                        if (finalWidth > reqWidth) {
                            finalHeight = reqHeight * reqWidth / finalWidth
                            finalWidth = reqWidth
                        }

                        val l = ((reqWidth - finalWidth) / 2f).toInt()
                        val t = ((reqHeight - finalHeight) / 2f).toInt()
                        srcRect = Rect(l, t, finalWidth.toInt() + l, finalHeight.toInt() + t)
                    }

                    // The output is always the requested size, truncated to whole pixels; the
                    // background is drawn first so the image lands on top.
                    val cropped = Bitmap.createBitmap(reqWidth.toInt(), reqHeight.toInt(), Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(cropped)
                    canvas.drawBitmap(bgBmp, null, srcRectBg, null)
                    when (fillMode) {
                        VeImageAutoScaleUtils.FILL_MODE.FIT_CENTER ->
                            canvas.drawBitmap(destBitmap, null, srcRect, null)
                        // Shifts the fit rectangle up so it starts at y = 0 while keeping its
                        // height; in the example this gives Rect(0, 0, 720, 480).
                        VeImageAutoScaleUtils.FILL_MODE.FIT_TOP ->
                            canvas.drawBitmap(destBitmap, null, Rect(srcRect.left, 0, srcRect.right, srcRect.bottom - srcRect.top), null)
                        // Shifts the fit rectangle down by its top margin. Because top is half the
                        // spare height, the new bottom, 2 * top + height, lands on or within a
                        // pixel of the target height; the example gives Rect(0, 800, 720, 1280).
                        VeImageAutoScaleUtils.FILL_MODE.FIT_BOTTOM ->
                            canvas.drawBitmap(destBitmap, null, Rect(srcRect.left, srcRect.top * 2, srcRect.right, srcRect.bottom + srcRect.top), null)
                        VeImageAutoScaleUtils.FILL_MODE.FIT_CENTER_WHITE ->
                            canvas.drawBitmap(destBitmap, null, srcRect, null)
                        VeImageAutoScaleUtils.FILL_MODE.FIT_TOP_WHITE ->
                            canvas.drawBitmap(destBitmap, null, Rect(srcRect.left, 0, srcRect.right, srcRect.bottom - srcRect.top), null)
                        VeImageAutoScaleUtils.FILL_MODE.FIT_BOTTOM_WHITE ->
                            canvas.drawBitmap(destBitmap, null, Rect(srcRect.left, srcRect.top * 2, srcRect.right, srcRect.bottom + srcRect.top), null)
                        VeImageAutoScaleUtils.FILL_MODE.FILL_BLUR ->
                            canvas.drawBitmap(destBitmap, null, srcRect, null)
                        // Draws the image into the cover rectangle, which hides the black
                        // background entirely and crops the overflow.
                        VeImageAutoScaleUtils.FILL_MODE.FILL_CENTER ->
                            canvas.drawBitmap(destBitmap, null, srcRectBg, null)
                    }
                    // From here destBitmap refers to the composed canvas, so saving and the pool
                    // hand-off below use it rather than the Glide result.
                    destBitmap = cropped
                }

                //-----------Save to disk
                var compressFormat = toCompressFormat(outputFile.extension)
                // Unrecognized or missing extensions fall back to PNG encoding, including
                // upper-case names such as .JPG.
                if (compressFormat == null) {
                    compressFormat = Bitmap.CompressFormat.PNG
                }
                FileUtils2.compressBitmap(destBitmap, outputFile.absolutePath, compressFormat, 98)

                //-----------Recycle
                if (destBitmap != null) {
                    try {
                        if (!destBitmap.isRecycled) {
                            val glide = Glide.get(RuntimeInfo.sAppContext)
                            // Hands the bitmap to Glide's pool for reuse instead of recycling it,
                            // so it must not be drawn or read afterwards. Failures here are only
                            // logged, since the file has already been written.
                            glide.bitmapPool.put(destBitmap)
                        }
                    } catch (e: Throwable) {
                        KLog.error("ImageAutoScaleUtil", "Recycle Bitmap Error Skip %s", e)
                    }
                }
            } catch (e: Exception) {
                KLog.error("ImageAutoScaleUtil", "scaleImage failed.", e)
                return
            } finally {
                // Runs on every exit, including the early copy return and failures. inputStream
                // was already closed after the bounds pass, and out and bos are set only on the
                // copy path.
                FileUtils2.closeQuietly(inputStream)
                FileUtils2.closeQuietly(out)
                FileUtils2.closeQuietly(bos)
            }
        }

        /**
         * Maps an extension to an encoder using case-sensitive suffix checks, so "jpg" and "jpeg"
         * give JPEG while "JPG" gives null. Null means no match, and the caller then picks PNG.
         */
        private fun toCompressFormat(ext: String): Bitmap.CompressFormat? {
            if (ext.isNotEmpty()) {
                if (ext.endsWith("png")) {
                    return Bitmap.CompressFormat.PNG
                } else if (ext.endsWith("jpg") || ext.endsWith("jpeg")) {
                    return Bitmap.CompressFormat.JPEG
                } else if (ext.endsWith("webp")) {
                    return Bitmap.CompressFormat.WEBP
                }
            }
            return null
        }
    }
}
