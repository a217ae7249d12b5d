/*
 * Turns the placed stickers into a JSON list and back, so that a draft can rebuild them. toJson
 * stores each sticker's frame paths, its frame time, the nine matrix values and, for a text
 * sticker, its text. fromJson reads that list and drops frames that are missing from the device.
 * From the frames left it builds a text, still or animated sticker and then restores the sticker's
 * matrix.
 */
package com.bi.minivideo.main.camera.edit.sticker

import com.bi.minivideo.main.camera.edit.stickerdata.TextStickerData
import com.bi.minivideo.json.EventJsonUtil
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * A placed sticker as the draft keeps it: its frames, the time each shows, where it sits (the
 * view matrix) and, for a text sticker, its text.
 */
class StickerData {
    var files: List<String> = ArrayList()
    var frameDelay = 100
    /**
     * These are the nine values of an android Matrix, filled by getValues and given back through
     * setValues.
     */
    var matrix: FloatArray = FloatArray(9)
    var text: String? = null

    companion object {

        @JvmStatic
        fun toJson(stickers: List<StickerDrawable<Any>>): String {
            val list = stickers.map { sticker ->
                StickerData().apply {
                    files = sticker.files.map { it.absolutePath }
                    frameDelay = sticker.frameDelay
                    sticker.matrix.getValues(matrix)
                    // The text is null for any sticker whose data is not a TextStickerData, and
                    // fromJson then rebuilds it as a picture sticker.
                    text = (sticker.data as? TextStickerData)?.text
                }
            }
            return EventJsonUtil.toJson(list)
        }

        /**
         * Stickers whose frames are gone from the device are left out.
         */
        @JvmStatic
        fun fromJson(json: String?): List<StickerDrawable<Any>> {
            if (json.isNullOrEmpty()) {
                return ArrayList()
            }
            val list: List<StickerData>? = EventJsonUtil.fromJson(json, object : TypeToken<List<StickerData>>() {}.type)
            val stickers = ArrayList<StickerDrawable<Any>>()
            list?.forEach { data ->
                val files = data.files.map { File(it) }.filter { it.exists() }
                if (files.isEmpty()) {
                    return@forEach
                }
                // Text decides first. Otherwise one frame gives a still sticker and more frames
                // give an animated one: 3 saved paths with 1 missing leave 2 frames, so the
                // sticker is animated.
                val sticker: StickerDrawable<Any> = when {
                    data.text != null -> StickerDrawable(files[0], TextStickerData().apply {
                        text = data.text
                        bitmap = files[0]
                    })
                    files.size == 1 -> StickerDrawable(files[0], files[0].absolutePath)
                    else -> StickerDrawable(files, data.frameDelay, files[0].absolutePath, 2)
                }
                sticker.matrix.setValues(data.matrix)
                stickers.add(sticker)
            }
            return stickers
        }
    }
}
