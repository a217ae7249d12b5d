/*
 * Grabs a frame from the start of a video and writes it at full quality as JPEG or PNG, then emits
 * the written path on the main thread. extractImage builds a timestamped file path under external
 * storage and hands it to extractImageTo. That method creates the parent directory and runs
 * FrameExtractFunction on the io scheduler.
 */
package com.bi.minivideo.expose.imagecapture

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Environment

import com.dralavo.commonutil.util.BitmapUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

class VideoFrameExtractor {
    fun extractImage(type: String, inputPath: String): Flowable<String> {
        // For example, a type of "jpeg" gives a ".jpg" name, while "png" or any other value gives
        // ".png".
        val isJpeg = type.endsWith("jpg") || type.endsWith("jpeg")
        val outputFile = Environment.getExternalStorageDirectory().toString() +
                "/biugo" + "/" + ".output" + "/" +
                "record" + "/" + "temp_image" + "_${System.currentTimeMillis()}" +
                (if (isJpeg) ".jpg" else ".png")
        return extractImageTo(type, inputPath, outputFile)
    }

    fun extractImageTo(type: String, inputPath: String, outputFile: String): Flowable<String> {
        // The format follows the output file's suffix, so a caller-supplied path such as "a.jpeg"
        // yields JPEG whatever the type says.
        val isJpeg = outputFile.endsWith("jpg") || outputFile.endsWith("jpeg")
        val dest = File(outputFile).parentFile
        // The directory is created right away when this is called, before anyone subscribes.
        if (!dest.exists()) {
            dest.mkdirs()
        }
        return Flowable.just(inputPath)
                .map(FrameExtractFunction(isJpeg, outputFile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private class FrameExtractFunction(private val isJpeg: Boolean, private val outputFile: String) : Function<String, String> {
        override fun apply(it: String): String {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(it)
                // Time zero is in microseconds, and the default option picks the sync frame
                // nearest the start.
                val bitmap = mmr.getFrameAtTime(0)
                if (isJpeg) {
                    BitmapUtil.saveBitmap(bitmap, File(outputFile), 100, Bitmap.CompressFormat.JPEG)
                } else {
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 100 here.
                    BitmapUtil.saveBitmap(bitmap, File(outputFile), 100, Bitmap.CompressFormat.PNG)
                }
            } finally {
                // Release runs in finally so the retriever is freed even when setDataSource or
                // saving throws. That error then reaches the subscriber through onError.
                mmr.release()
            }
            return outputFile
        }

    }

}
