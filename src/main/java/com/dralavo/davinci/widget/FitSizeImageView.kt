/*
 * Loads drawables and content or file URIs into an image view at a reduced size, so large images
 * do not exhaust memory. Each load first runs a bounds-only decode to read the image's dimensions.
 * It then derives a sample size against the screen's pixel size and decodes again with that sample
 * size in the RGB_565 format. setImageResource and setImageURI both take this path. Resource loads
 * fall back to the framework for XML drawables, and any other decode failure clears the image.
 */
package com.dralavo.davinci.widget

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.dralavo.davinci.util.DavinciLog
import java.io.InputStream

/**
 * 支持自适应大小的ImageView，避免因为大图而OOM
 */
class FitSizeImageView : AppCompatImageView {

    private val tag = "FitSizeImageView"

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context,attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
        attrs,
        defStyleAttr)


    /**
     * Decodes twice: the first pass only fills outWidth and outHeight, and the second decodes
     * pixels subsampled by calculateSampleSize. RGB_565 uses two bytes per pixel and drops alpha.
     * Any Throwable, including OutOfMemoryError, yields null.
     */
    private fun decodeResource(@DrawableRes resId: Int, maxWidth: Int, maxHeight: Int) : Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, resId, options)
        options.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight)
        options.inJustDecodeBounds = false
        options.inPreferredConfig = Bitmap.Config.RGB_565
        try {
            return BitmapFactory.decodeResource(resources, resId, options)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The bound is the screen size in pixels, not the view size. XML drawables, which
     * BitmapFactory cannot decode, are set as they are; any other failed decode sets a null
     * bitmap, which clears the image.
     */
    override fun setImageResource(@DrawableRes resId: Int) {
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        val bitmap = decodeResource(resId, width, height)
        if (bitmap == null && isXmlDrawable(resId)) super.setImageResource(resId) else super.setImageBitmap(bitmap)
    }

    /**
     * Resolves the id to its backing file path, which file-backed resources report in
     * value.string, so a path ending in .xml marks a drawable defined in XML. Values with no file
     * path, or an unknown id, give false.
     */
    private fun isXmlDrawable(@DrawableRes resId: Int): Boolean {
        val value = TypedValue()
        return try {
            resources.getValue(resId, value, true)
            value.string?.endsWith(".xml") == true
        } catch (e: Resources.NotFoundException) {
            false
        }
    }

    /**
     * Decodes the URI here, bounded by the screen size, instead of leaving it to the framework; a
     * null URI or any decode failure sets a null bitmap and clears the image.
     */
    override fun setImageURI(uri: Uri?) {
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        val bitmap = decodeUri(uri, width, height)
        super.setImageBitmap(bitmap)
    }

    /**
     * Uses the same two-pass scheme as decodeResource, but each pass opens a fresh stream, because
     * the bounds pass consumes the first one.
     */
    private fun decodeUri(uri: Uri?, maxWidth: Int, maxHeight: Int): Bitmap? {
        if (uri != null) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            decodeUriWithOptions(uri, options)
            options.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight)
            options.inJustDecodeBounds = false
            options.inPreferredConfig = Bitmap.Config.RGB_565//图片不支持透明度，可降低图片的质量
            try {
                return decodeUriWithOptions(uri, options)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Reads only the content and file schemes, through ContentResolver, and use closes the stream
     * after decoding. android.resource and every other scheme, including a missing one, are logged
     * and give null, as does a failure to open the stream.
     */
    private fun decodeUriWithOptions(
        uri: Uri, options: BitmapFactory.Options
    ): Bitmap? {
        val scheme = uri.scheme
        var `is`: InputStream?
        when (scheme) {
            ContentResolver.SCHEME_ANDROID_RESOURCE -> {
                val message = "不支持的Uri: $uri"
                DavinciLog.instance.error(tag, message)
                return null
            }
            ContentResolver.SCHEME_CONTENT,
            ContentResolver.SCHEME_FILE -> {
                try {
                    `is` = context.contentResolver.openInputStream(uri)
                    `is`.use { inputStream -> return BitmapFactory.decodeStream(inputStream, null, options) }
                } catch (e: Exception) {
                    val message = "Unable to open content: $uri ," + e.message
                    DavinciLog.instance.error(tag, message)
                    return null
                }
            }
        }
        val message = "不支持的Uri: $uri"
        DavinciLog.instance.error(tag, message)
        return null
    }

    /**
     * Raises the divisor by one until both integer-divided dimensions are at most 1.4 times the
     * bound, checking width first. Example: a 4000x3000 image against a 1080x1920 screen has a
     * width limit of 1512, so 4000 and 2000 step the size up and 1333 stops it; the height, 3000/3
     * = 1000, is under 2688, giving 3. Dimensions left at zero or below by a failed bounds pass
     * give 1.
     */
    private fun calculateSampleSize(options: BitmapFactory.Options, maxWidth: Int, maxHeight: Int): Int {
        var sampleSize = 1
        var i = 0
        while (i < Int.MAX_VALUE) {
            if (options.outWidth / sampleSize > maxWidth && options.outWidth / sampleSize > maxWidth * 1.4) {
                sampleSize++
            } else if (options.outHeight / sampleSize > maxHeight && options.outHeight / sampleSize > maxHeight * 1.4) {
                sampleSize++
            } else {
                break
            }
            i++
        }
        return sampleSize
    }
}
