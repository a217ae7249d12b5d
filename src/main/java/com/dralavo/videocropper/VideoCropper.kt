package com.dralavo.videocropper

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Opens the video cropper for a result: the user picks which part of srcPath to keep (a clip of
 * durationMs, or of a length they choose inside rangeStartMs..rangeStartMs+rangeDurationMs) and
 * the cropper writes it, cut to aspectRatio and outputHeight, to outputPath.
 */
class VideoCropper private constructor(private val fragment: Fragment?, private val activity: Activity?) {

    /** What the cropper screen is asked to do. */
    class Options : Serializable {
        var srcPath: String? = null
        var outputPath: String? = null
        var startMs = 0L
        var durationMs = 0L
        var rangeStartMs = 0L
        var rangeDurationMs = 0L
        var aspectX = 0
        var aspectY = 0
        var outputHeight = 0
        var taskId = 0
        var official = false
        var guideVideo = false
    }

    private val options = Options()
    private var requestCode = 0

    fun requestCode(code: Int) = apply { requestCode = code }
    fun outputPath(path: String) = apply { options.outputPath = path }
    fun srcPath(path: String) = apply { options.srcPath = path }
    fun startMs(ms: Long) = apply { options.startMs = ms }
    fun durationMs(ms: Long) = apply { options.durationMs = ms }
    fun rangeStartMs(ms: Long) = apply { options.rangeStartMs = ms }
    fun rangeDurationMs(ms: Long) = apply { options.rangeDurationMs = ms }
    fun aspectRatio(x: Int, y: Int) = apply { options.aspectX = x; options.aspectY = y }
    fun outputHeight(height: Int) = apply { options.outputHeight = height }
    fun taskId(id: Int) = apply { options.taskId = id }
    fun official(official: Boolean) = apply { options.official = official }
    fun guideVideo(guide: Boolean) = apply { options.guideVideo = guide }

    fun start() {
        val context = fragment?.requireContext() ?: activity!!
        val intent = Intent(context, VideoCropperActivity::class.java).putExtra(EXTRA_OPTIONS, options)
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else {
            activity!!.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        internal const val EXTRA_OPTIONS = "vc_options"
        internal const val EXTRA_RESULT = "vc_result"

        @JvmStatic
        fun with(fragment: Fragment) = VideoCropper(fragment, null)

        @JvmStatic
        fun with(activity: Activity) = VideoCropper(null, activity)

        /** The crop made, or null when the cropper was left without one. */
        @JvmStatic
        fun parseResult(requestCode: Int, resultCode: Int, data: Intent?): CropResult? {
            if (resultCode != Activity.RESULT_OK) {
                return null
            }
            return data?.getSerializableExtra(EXTRA_RESULT) as? CropResult
        }
    }
}
