/*
 * Builds ffmpeg command strings that cut a time range from a video, crop and scale a region, or do
 * both, and runs them on the IO dispatcher through one shared MediaProcessor in a scope tied to a
 * single Job. Processor callbacks are posted to the main looper for the public cropperListener,
 * and errors and extra info are first wrapped as JSON with type, msg and an error flag. The
 * combined cut-and-crop runs two commands in sequence through a temporary file, so a counting
 * listener scales progress and reports end only after the second command ends. After cancel or
 * release, the scope is cancelled and later launches do not run their blocks.
 */
package com.dralavo.videocropper

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.ycloud.api.process.IMediaListener
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import tv.athena.util.common.FileUtils

/**
 * 使用ffmpeg命令剪切、裁剪视频
 */
class MyVideoCropper {

    /**
     * Every operation uses this one processor, and each launch replaces its listener before
     * executing.
     */
    private val processor = MediaProcessor()
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    var cropperListener: CropperListener? = null

    fun cutAndCrop(
        path: String?,
        startTime: Float,
        duration: Float,
        cropRect: Rect,
        width: Int,
        height: Int,
        bitrate: Int,
        outputPath: String
    ) {
        // An odd size is reduced by one, so 721x1281 becomes 720x1280, and even sizes pass
        // unchanged into the scale filter.
        var w = width
        var h = height
        if (w % 2 == 1) {
            Log.i(TAG, "startCrop: width not divisible by 2 ($w), will be fix.")
            w--
        }
        if (h % 2 == 1) {
            Log.i(TAG, "startCrop: height not divisible by 2 ($h), will be fix.")
            h--
        }
        // 临时文件名插入到扩展名之前
        val index = outputPath.lastIndexOf(".")
        // The outputPath must contain a dot, because otherwise index is -1 and substring throws;
        // "/a/out.mp4" gives "/a/out_temp_.mp4".
        val prefix = outputPath.substring(0, index)
        val suffix = outputPath.substring(index)
        val tempPath: String = prefix + "_temp_" + suffix
        // Locale.US keeps a decimal point in %f, so 1.5 seconds is written as 1.500000. With -c
        // copy, this step copies streams into the temp file instead of re-encoding them.
        val cutCmd = String.format(
            Locale.US,
            "ffmpeg -ss %f -i \"%s\" -t %f -preset ultrafast -r 30 -b:v %d -strict 2 -bf 0 -c copy -y \"%s\"",
            startTime,
            path,
            duration,
            bitrate,
            tempPath
        )
        // Crops a box of cropRect's width and height at its left and top from the temp file, then
        // scales it to w by h.
        val cropCmd = String.format(
            Locale.US,
            "ffmpeg -i \"%s\" -vf \"crop=%d:%d:%d:%d,scale=w=%d:h=%d\" -preset ultrafast -max_muxing_queue_size 9999 -y \"%s\"",
            tempPath, cropRect.width(), cropRect.height(), cropRect.left, cropRect.top, w, h, outputPath
        )
        KLog.info(TAG, "crop: $cropCmd")
        // The cut runs before the crop, and the temp file is deleted after the second execute call
        // returns.
        scope.launch(Dispatchers.IO) {
            // Target 2 matches the two commands executed below.
            processor.setMediaListener(
                CountdownEndListener(
                    2,
                    cropperListener
                )
            )
            processor.execute(cutCmd)
            processor.execute(cropCmd)
            FileUtils.delete(tempPath)
        }
    }

    /**
     * Cancelling first stops running work and the scope before the processor is released.
     */
    fun release() {
        cancel()
        processor.release()
    }

    fun crop(
        path: String?,
        cropRect: Rect,
        width: Int,
        height: Int,
        bitrate: Int,
        outputPath: String?
    ) {
        // Same even-size rule as in cutAndCrop, applied to the shadowing locals.
        var width = width
        var height = height
        if (width % 2 == 1) {
            Log.i(TAG, "startCrop: width not divisible by 2 ($width), will be fix.")
            width--
        }
        if (height % 2 == 1) {
            Log.i(TAG, "startCrop: height not divisible by 2 ($height), will be fix.")
            height--
        }
        // A single re-encoding pass that crops, scales and applies the bitrate in one command.
        val cmd = String.format(
            Locale.US,
            "ffmpeg -i \"%s\" -vf \"crop=%d:%d:%d:%d,scale=w=%d:h=%d\" -r 30 -bf 0 -preset ultrafast -b:v %d -strict 2 -y \"%s\"",
            path, cropRect.width(), cropRect.height(), cropRect.left, cropRect.top, width, height, bitrate, outputPath
        )
        KLog.error(TAG, "crop: $cmd")
        scope.launch(Dispatchers.IO) {
            processor.setMediaListener(
                MainThreadCropperListener(
                    cropperListener
                )
            )
            processor.execute(cmd)
        }
    }

    fun cut(
        path: String?, start: Int, duration: Int, bitrate: Int,
        outputPath: String?
    ) {
        // Start and duration are whole seconds, and -ss is placed after -i.
        val cmd = String.format(
            Locale.US,
            "ffmpeg -i \"%s\" -ss %d -t %d -r 30 -preset ultrafast -b:v %d -bf 0 -strict 2 -y \"%s\"",
            path, start, duration, bitrate, outputPath
        )
        KLog.error(TAG, "crop: $cmd")
        scope.launch(Dispatchers.IO) {
            processor.setMediaListener(
                MainThreadCropperListener(
                    cropperListener
                )
            )
            processor.execute(cmd)
        }
    }

    /**
     * A cancelled scope cannot launch new work, so this instance cannot start further operations
     * afterwards.
     */
    fun cancel() {
        processor.cancel()
        scope.cancel()
    }

    /**
     * Re-posts every processor callback through a main-looper Handler and checks the listener
     * again when the post runs.
     */
    private open class MainThreadCropperListener constructor(protected var listener: CropperListener?) :
        IMediaListener {
        private val handler = Handler(Looper.getMainLooper())

        private fun notifyProgress(progress: Float) {
            if (listener != null) {
                // Reported progress is the processor's value scaled by scaleProgress.
                handler.post { listener?.onProgress(scaleProgress(progress)) }
            }
        }

        /**
         * A hook for subclasses that leaves progress unchanged by default.
         */
        protected open fun scaleProgress(progress: Float): Float = progress

        protected fun notifyEnd() {
            if (listener != null) {
                handler.post { listener?.onEnd() }
            }
        }

        private fun notifyError(type: Int, msg: String) {
            if (listener != null) {
                handler.post { listener?.onError(type, msg) }
            }
        }

        private fun notifyExtraInfo(type: Int, msg: String) {
            if (listener != null) {
                handler.post { listener?.onExtraInfo(type, msg) }
            }
        }

        override fun onEnd() {
            notifyEnd()
        }

        override fun onError(type: Int, msg: String) {
            // Errors carry "error" = "0" and extra info carries "1", so a receiver can tell them
            // apart from the JSON alone.
            val map = HashMap<String, String>()
            map["type"] = type.toString()
            map["msg"] = msg
            map["error"] = "0"
            val json = Gson().toJson(map)
            notifyError(type, json)
        }

        override fun onExtraInfo(type: Int, msg: String) {
            val map = HashMap<String, String>()
            map["type"] = type.toString()
            map["msg"] = msg
            map["error"] = "1"
            val json = Gson().toJson(map)
            notifyExtraInfo(type, json)
        }

        override fun onProgress(progress: Float) {
            notifyProgress(progress)
        }
    }

    /**
     * Counts end callbacks across several commands that share this listener.
     */
    private class CountdownEndListener constructor(
        private val target: Int,
        listener: CropperListener?
    ) :
        MainThreadCropperListener(listener) {
        private var count = 0

        /**
         * With a target of 2, a processor progress of 0.8 is reported as 0.4, and each command is
         * scaled the same way.
         */
        override fun scaleProgress(progress: Float): Float = progress / target

        /**
         * Only the end callback that makes count equal target is forwarded, while errors pass
         * through uncounted.
         */
        override fun onEnd() {
            count++
            if (count == target) {
                notifyEnd()
            }
        }
    }

    interface CropperListener {
        fun onProgress(progress: Float)
        fun onEnd()

        /**
         * 错误回调
         */
        fun onError(errorType: Int, errMsg: String?)
        fun onExtraInfo(extraInfoType: Int, errMsg: String?)

    }

    companion object {
        private const val TAG = "MyVideoCropper"
    }
}
