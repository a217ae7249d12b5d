/*
 * Draws an animated record button: a stroked ring around an optional rounded filled square, both
 * in one color, whose sizes come from a frame index mapped through fixed keyframe segments.
 * playRange drives currentFrame with a ValueAnimator at 33 ms per frame, tells drawListener about
 * each new frame and invalidates so onDraw repaints. onDraw reads currentFrame, picks the matching
 * segment, interpolates sizes in dip units and scales them to the view width. stopAnimation
 * cancels the animator and strips its listeners; it runs before each new range and when the view
 * leaves the window.
 */
package com.bi.minivideo.main.camera.record.capturebutton

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.duowan.bi.view.DensityUtil2

import tv.athena.klog.api.KLog

import kotlin.math.roundToInt

/**
 * Description : 拍摄视频按钮
 */
class CaptureButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var animator: ValueAnimator? = null
    /**
     * Set true in onAnimationStart and false on end or cancel; isAnimating exposes it read-only.
     */
    private var animating: Boolean = false

    val isAnimating: Boolean
        get() = animating

    /**
     * 一轮动画结束后是否填充到最后的图片
     */
    var fillAfter = true
    /**
     * 循环的轮数
     */
    var loops: Int = 0
    /**
     * 当前帧
     */
    var currentFrame = 0// 需要绘制的帧

    /**
     * 动画过程中绘制矩形中间画布的大小
     */
    private val rect = RectF()

    /**
     * 填充颜色的画笔
     */
    private val fillPaint = Paint()
    /**
     * 描边颜色的画笔
     */
    private val strokePaint = Paint()

    /**
     * 动画的颜色
     */
    private val progressColor = Color.parseColor("#FFE000")

    /**
     * 描边的大小
     */
    private val strokeWidth = DensityUtil2.dip2px(2.0)
    /**
     * base
     */
    private val unit: Int

    /**
     * 需要绘制的帧范围
     */
    private val drawRange: DrawRange = DrawRange(0, 0)

    /**
     * 帧绘制监听
     */
    var drawListener: IKeyFrameDrawListener? = null

    init {
        // One dip in pixels; every keyframe size is multiplied by it, either in interpolate or
        // directly.
        unit = DensityUtil2.dip2px(1.0)

        fillPaint.isAntiAlias = true
        fillPaint.color = progressColor
        fillPaint.style = Paint.Style.FILL

        // 描边
        strokePaint.isAntiAlias = true
        strokePaint.color = progressColor
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth.toFloat()
    }

    /**
     * 停止动画
     */
    fun stopAnimation() {
        KLog.e("CaptureButton", "stop animation")
        // Cancelling first lets the current listeners see the cancel; removing them afterwards
        // stops the old animator from changing currentFrame.
        animator?.cancel()
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 停止动画
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val frame = currentFrame

        // 透明度
        var alpha = 1f
        // 不透明度的圆的直径大小
        var transparentSize = 0
        // 内部矩形的长宽
        var insideRectLength = 0
        // 内部矩形的四个圆角的大小
        var insideRectCornerRadius = 0
        var shouldDraw = true

        // Segments are tested in order, so a frame on a shared boundary (16, 26, 41, 48, 57) takes
        // the earlier branch. Example, frame 3: circle 47+round(12*3/6)=53 dip, square
        // 39+round(-8.5)=31 dip, corner 20+round(-6.5)=14 dip.
        if (frame >= 0 && frame <= 6) {
            transparentSize = interpolate(47, 59, 6, frame)
            insideRectLength = interpolate(39, 22, 6, currentFrame)
            insideRectCornerRadius = interpolate(20, 7, 6, currentFrame)
        } else if (frame in 7..16) {
            // Offsets run 0..9 over a duration of 9, so frame 16 lands exactly on 51 dip.
            transparentSize = interpolate(59, 51, 9, frame - 7)
            insideRectLength = 22 * unit
            insideRectCornerRadius = 7 * unit
        } else if (frame in 16..26) {
            transparentSize = interpolate(51, 59, 9, frame - 16)
            insideRectLength = 22 * unit
            insideRectCornerRadius = 7 * unit
        } else if (frame in 26..30) {
            transparentSize = 59 * unit
            insideRectLength = 22 * unit
            insideRectCornerRadius = 7 * unit
        } else if (frame in 31..34) {
            // no need to draw 不绘制最后一片
            shouldDraw = false
        } else if (frame in 35..41) {
            transparentSize = interpolate(47, 59, 6, frame - 35)
            insideRectLength = interpolate(39, 22, 6, currentFrame - 35)
            insideRectCornerRadius = interpolate(20, 7, 6, currentFrame - 35)
        } else if (frame in 41..48) {
            transparentSize = interpolate(59, 73, 7, frame - 41)
            insideRectLength = interpolate(22, 0, 7, currentFrame - 41)
            insideRectCornerRadius = interpolate(7, 0, 7, currentFrame - 41)
            // Frame 41 is taken by the branch above, so the fade covers frames 42..48; frame 44
            // gives 1-3/7≈0.571, so the fill alpha is 145.
            alpha = 1 - (currentFrame - 41) / 7f
        } else if (frame in 48..57) {
            // From here on the square length stays 0, so only the ring is drawn.
            transparentSize = interpolate(73, 59, 9, frame - 48)
        } else if (frame in 57..67) {
            transparentSize = interpolate(59, 73, 9, frame - 57)
        } else {
            // Frames past 67 hold the ring at 73 dip; negative frames give 0, leaving a ring whose
            // radius is only half the stroke width.
            transparentSize = if (currentFrame >= 67) {
                73 * unit
            } else {
                0
            }
        }

        if (!shouldDraw) {
            return
        }

        fillPaint.alpha = (255 * alpha).toInt()
        // Scales the 77-dip design to 70% of the view width; unit appears in both the sizes and
        // this ratio, so it cancels out. Example: width 300 px and unit 3 give about 0.909, so a
        // 59-dip (177 px) ring becomes 160 px.
        val radio = width / (77f * unit) * 0.7f

        // 透明部分的大小
        transparentSize = (transparentSize * radio).toInt()
        // 矩形内部白色画布的大小
        insideRectLength = (insideRectLength * radio).toInt()
        // 内部矩形四个角的圆角半径的大小
        insideRectCornerRadius = (insideRectCornerRadius * radio).toInt()
        // 描边的宽度
        val calculatedStrokeWidth = strokeWidth * radio

        // The stroke scales with the same ratio, and the ring's radius adds half of it so the
        // stroke's inner edge lies on transparentSize/2.
        strokePaint.strokeWidth = calculatedStrokeWidth

        // draw circle
        canvas?.drawCircle(width / 2f, height / 2f, transparentSize / 2f + calculatedStrokeWidth / 2f, strokePaint)

        // A zero length skips the square, both where it has shrunk away and in segments that never
        // set it.
        if (insideRectLength != 0) {
            val halfLength = insideRectLength / 2f
            rect.set(
                    width / 2f - halfLength, height / 2f - halfLength,
                    width / 2f + halfLength, height / 2f + halfLength)
            // draw rounded rect
            canvas?.drawRoundRect(rect, insideRectCornerRadius.toFloat(), insideRectCornerRadius.toFloat(), fillPaint)
        }

        KLog.e("CaptureButton", "draw keyframe = $frame")
    }

    private fun interpolate(from: Int, to: Int, duration: Int, currentFrame: Int): Int {
        // Linear from→to over duration frames, rounded in dip before multiplying by unit;
        // interpolate(59, 73, 7, 3) = 59+6 = 65 dip.
        return (from + (1f * (to - from) * currentFrame / duration).roundToInt()) * unit
    }

    fun playRange(drawRange: DrawRange, reverse: Boolean) {
        val fromPos = drawRange.start
        // Last frame of the range; start 35 with length 14 gives 48. A length of 0 or less falls
        // below start, and the next lines clamp it to start.
        val toPos = drawRange.start + drawRange.length - 1

        // 保证结束帧不小于开始帧
        val from = fromPos
        val to = if (fromPos > toPos) fromPos else toPos

        stopAnimation()
        animator = ValueAnimator.ofInt(drawRange.start, to)
        animator?.interpolator = LinearInterpolator()
        // The frame count is inclusive, so 35..48 is 14 frames and takes 462 ms.
        animator?.duration = (33L * (to - from + 1))
        // loops of 0 or less repeats 99999 times; otherwise loops-1 repeats make loops runs in
        // total.
        animator?.repeatCount = if (loops <= 0) 99999 else loops - 1

        KLog.e("debug", "from = $from, end = $to, range location = ${drawRange.start}, range = ${drawRange.length}")
        KLog.e("CaptureButton", "draw frame, from $from to $to , reverse = $reverse," +
                " duration = ${animator?.duration}, range location = ${drawRange.start}, \" +\n" +
                "            \"range = ${drawRange.length}")

        animator?.addUpdateListener {
            val newFrame = animator?.animatedValue as Int
            // The same int can arrive on several pulses, so the listener and redraw fire once per
            // distinct frame.
            if (currentFrame != newFrame) {
                currentFrame = newFrame
                KLog.e("CaptureButton", "update frame listener = $currentFrame")
                drawListener?.onFrameDraw(currentFrame, reverse)
                invalidate()
            }
        }

        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                this@CaptureButton.animating = false
                // Strips the finished animator's listeners so it holds no callbacks to this view.
                stopAnimation()
                if (fillAfter) {
                    // Pins the last frame in the play direction: from (the start) when reversed,
                    // otherwise to.
                    currentFrame = if (reverse) from else to
                }
                invalidate()
            }

            override fun onAnimationCancel(animation: Animator?) {
                this@CaptureButton.animating = false
            }

            override fun onAnimationStart(animation: Animator?) {
                this@CaptureButton.animating = true
            }
        })

        if (reverse) {
            // reverse() plays from to back down to start.
            animator?.reverse()
        } else {
            animator?.start()
        }
    }

    interface IKeyFrameDrawListener {
        /**
         * Called with each new frame before invalidate, together with the reverse flag passed to
         * playRange.
         */
        fun onFrameDraw(frameIndex: Int, reverse: Boolean)
    }
}
