package com.yy.bi.videoeditor.record.ui

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.ycloud.api.videorecord.VideoSurfaceView

/**
 * The camera preview view: pinch gives a zoom share (0..1), a double tap and a single tap are
 * passed on (switch camera, focus).
 */
class ScaleVideoSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : VideoSurfaceView(context, attrs) {

    interface IVideoViewGestureListener {
        fun onDoubleTap(event: MotionEvent?)

        /** zoom share, 0 (none) .. 1 (largest) */
        fun onScale(scale: Float)

        fun onSingleTapConfirmed(event: MotionEvent?)
    }

    private var listener: IVideoViewGestureListener? = null
    private var scale = 0f

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.onDoubleTap(e)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener?.onSingleTapConfirmed(e)
            return true
        }
    })

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scale = (scale + (detector.scaleFactor - 1f)).coerceIn(0f, 1f)
            listener?.onScale(scale)
            return true
        }
    })

    fun setVideoViewListener(listener: IVideoViewGestureListener?) {
        this.listener = listener
    }

    /** Back to no zoom. */
    fun resetScale() {
        scale = 0f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) {
            gestureDetector.onTouchEvent(event)
        }
        return true
    }
}
