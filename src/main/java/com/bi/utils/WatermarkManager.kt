package com.bi.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper
import java.io.File
import java.io.FileOutputStream

/**
 * The app's official watermark on an exported video: a picture of the app's name and the author's
 * id, laid over the whole video as a sticker effect.
 */
class WatermarkManager private constructor() {

    /**
     * Adds the watermark to the export's filters for durationMs and returns the filter ids; none
     * when the picture cannot be written.
     */
    fun addOfficialWaterMask(filter: VideoFilterWrapper, context: Context, idText: String, durationMs: Int): List<Int> {
        val image = drawWatermark(context, idText) ?: return emptyList()
        val id = filter.addFilter(STICKER_EFFECT, "-1")
        val params = HashMap<Int, Any>()
        params[1] = image.absolutePath
        params[64] = longArrayOf(0L, durationMs.toLong())
        filter.updateFilterParams(id, params)
        return listOf(id)
    }

    private fun drawWatermark(context: Context, idText: String): File? {
        val name = context.applicationInfo.loadLabel(context.packageManager).toString()
        val lines = if (idText.isEmpty()) listOf(name) else listOf(name, "ID:$idText")
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 28f
            setShadowLayer(2f, 1f, 1f, Color.argb(128, 0, 0, 0))
        }
        val width = (lines.maxOf { paint.measureText(it) } + 16).toInt()
        val lineHeight = (paint.fontSpacing + 0.5f).toInt()
        val bitmap = Bitmap.createBitmap(Math.max(1, width), lineHeight * lines.size + 8, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        lines.forEachIndexed { i, line -> canvas.drawText(line, 8f, lineHeight * (i + 1) - paint.descent(), paint) }
        val file = File(context.cacheDir, "official_watermark.png")
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file
        } catch (e: Exception) {
            null
        } finally {
            bitmap.recycle()
        }
    }

    companion object {
        private const val STICKER_EFFECT = 8
        private val instance = WatermarkManager()

        @JvmStatic
        fun getInstance(): WatermarkManager = instance
    }
}
