package com.bi.musicstore.music.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import com.bi.musicstore.music.repo.PcmInfo

/**
 * The wave of a music in the clip panel. One page (the view's width) holds the clip length; the
 * user scrolls the wave to choose where the clip starts, and while the clip plays the part already
 * heard is coloured.
 */
class MusicWaveLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    interface OnMusicScrollListener {
        /** The start (ms) while the wave moves. */
        fun onMusicScrolling(startTime: Int)

        /** The wave stopped: the clip start and where the play mark begins (ms). */
        fun onMusicScrollDone(musicStartTime: Int, indicatorStartTime: Int)
    }

    private val wave = WaveView(context)
    private var listener: OnMusicScrollListener? = null
    private var clipDurationMs = 15000
    private var musicDurationMs = 0
    private var pageWidth = 0
    private var animator: ValueAnimator? = null
    private var playedMs = 0

    /** Reports the clip start once the wave stands still; after a fling it moves on past the lift. */
    private val scrollDone = object : Runnable {
        var lastX = 0
        override fun run() {
            if (scrollX != lastX) {
                lastX = scrollX
                postDelayed(this, 50)
                return
            }
            listener?.onMusicScrollDone(xToTime(scrollX), 0)
            start(0)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        addView(wave, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setOnMusicScrollListener(listener: OnMusicScrollListener?) {
        this.listener = listener
    }

    /** The clip length, seconds. */
    fun setCutMusicDuring(seconds: Int) {
        clipDurationMs = Math.max(1, seconds) * 1000
        updateWaveWidth()
    }

    fun setOnePageWidth(width: Int) {
        pageWidth = width
        updateWaveWidth()
    }

    fun setMusicDuration(durationMs: Int) {
        musicDurationMs = durationMs
        updateWaveWidth()
    }

    /** Loudness samples drawn as the wave; null draws even bars. */
    fun setBeatData(pcmInfos: List<PcmInfo>?) {
        wave.samples = pcmInfos
        wave.invalidate()
    }

    fun scrollToByTime(timeMs: Int) {
        post { scrollTo(timeToX(timeMs), 0) }
    }

    /** Starts the play mark at indicatorStartTime (ms into the clip window). */
    fun start(indicatorStartTime: Int) {
        animator?.cancel()
        playedMs = indicatorStartTime
        animator = ValueAnimator.ofInt(indicatorStartTime, clipDurationMs).apply {
            duration = Math.max(0, clipDurationMs - indicatorStartTime).toLong()
            interpolator = LinearInterpolator()
            addUpdateListener {
                playedMs = it.animatedValue as Int
                wave.invalidate()
            }
            start()
        }
    }

    fun stop(reset: Boolean) {
        animator?.cancel()
        if (reset) {
            playedMs = 0
            wave.invalidate()
        }
    }

    fun resume() {
        start(playedMs)
    }

    fun onDestroy() {
        animator?.cancel()
        animator = null
        listener = null
        removeCallbacks(scrollDone)
    }

    private fun page(): Int = if (pageWidth > 0) pageWidth else Math.max(1, width)

    private fun updateWaveWidth() {
        val total = if (musicDurationMs > 0) (page().toLong() * musicDurationMs / clipDurationMs).toInt() else page()
        wave.layoutParams = wave.layoutParams.apply { width = Math.max(total, page()) }
        // The scroll view measures its child's width unbounded: the wave asks for its width as its minimum.
        wave.minimumWidth = wave.layoutParams.width
        wave.requestLayout()
    }

    private fun timeToX(timeMs: Int): Int = (page().toLong() * timeMs / clipDurationMs).toInt()

    private fun xToTime(x: Int): Int = (x.toLong() * clipDurationMs / page()).toInt()

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onMusicScrolling(xToTime(l))
        wave.invalidate()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(ev)
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            removeCallbacks(scrollDone)
        }
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
            scrollDone.lastX = scrollX
            postDelayed(scrollDone, 50)
        }
        return handled
    }

    private inner class WaveView(context: Context) : View(context) {
        var samples: List<PcmInfo>? = null
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val barWidth = 3 * resources.displayMetrics.density
        private val gap = 2 * resources.displayMetrics.density

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val mid = height / 2f
            val bars = (width / (barWidth + gap)).toInt()
            val playedEnd = this@MusicWaveLayout.scrollX + timeToX(playedMs)
            for (i in 0 until bars) {
                val x = i * (barWidth + gap)
                val level = level(i, bars)
                paint.color = if (x >= this@MusicWaveLayout.scrollX && x <= playedEnd) Color.parseColor("#FFDD00") else Color.parseColor("#99FFFFFF")
                val half = Math.max(2f, level * mid * 0.9f)
                canvas.drawRect(x, mid - half, x + barWidth, mid + half, paint)
            }
        }

        private fun level(bar: Int, bars: Int): Float {
            val list = samples
            if (list.isNullOrEmpty()) {
                return 0.5f
            }
            val sample = list[Math.min(list.size - 1, bar * list.size / Math.max(1, bars))]
            return sample.strengthRatio.coerceIn(0.05f, 1f)
        }
    }
}
