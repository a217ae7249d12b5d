/*
 * Draws a circular progress indicator around a TextView's centred text. init reads colours, stroke
 * widths and the starting progress from the MSCircleProgressView attributes, using density-scaled
 * defaults, and clamps progress to 0..1. onSizeChanged computes the square that bounds the
 * progress arc, and onDraw draws the text, then a full background ring, then an arc whose sweep is
 * progress times 360 degrees. setProgress takes a fraction; MSProgressDialog passes it a
 * percentage divided by 100.
 */
package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.bi.musicstore.R

/**
 * A view which displays a circular progress bar.
 */
class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {

    // The properties of the view
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Bounds of the progress arc; set in onSizeChanged and only read in onDraw.
     */
    private val rectF = RectF()

    @ColorInt
    private var circleColor: Int = 0

    private var circleStrokeWidth: Float = 0f

    @ColorInt
    private var progressColor: Int = 0
    private var progressStrokeWidth: Float = 0f
    private var progress: Float = 0f

    // The properties calculated when the view is drawn
    private var halfWidth: Float = 0f
    private var halfHeight: Float = 0f
    /**
     * The smaller half-dimension, i.e. the radius of the largest circle centred in the view.
     */
    private var min: Float = 0f

    /**
     * Initializes the view.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        gravity = Gravity.CENTER
        paint.style = Paint.Style.STROKE

        // Get the view attributes
        val scale = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, R.styleable.MSCircleProgressView)
        circleColor = a.getColor(R.styleable.MSCircleProgressView_cpv_circleColor, CIRCLE_COLOR)
        circleStrokeWidth =
            a.getDimension(R.styleable.MSCircleProgressView_cpv_circleStrokeWidth, 2 * scale)
        progressColor = a.getColor(R.styleable.MSCircleProgressView_cpv_progressColor, PROGRESS_COLOR)
        progressStrokeWidth =
            a.getDimension(R.styleable.MSCircleProgressView_cpv_progressStrokeWidth, 3 * scale)
        // With no attribute the view starts half filled.
        progress = a.getFloat(R.styleable.MSCircleProgressView_cpv_progress, 0.5f)
        a.recycle()
        // Clamps the attribute value into 0..1; setProgress handles negative values differently,
        // by flipping the sign.
        if (progress > 1) {
            progress = 1f
        } else if (progress < 0) {
            progress = 0f
        }

    }

    /**
     * Renders the view on a canvas.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Recalculate and store sizes used to draw
        halfWidth = width / 2f
        halfHeight = height / 2f
        min = if (halfWidth < halfHeight) halfWidth else halfHeight

        paint.color = circleColor
        paint.strokeWidth = circleStrokeWidth
        // Radius is min minus the ring stroke width; a 100x80 view with a 2 px stroke gives centre
        // (50, 40) and radius 38.
        canvas.drawCircle(halfWidth, halfHeight, min - circleStrokeWidth, paint)

        paint.color = progressColor
        paint.strokeWidth = progressStrokeWidth
        // Android measures angles clockwise from 3 o'clock, so 270 is 12 o'clock; progress 0.25
        // sweeps 90 degrees clockwise to 3 o'clock.
        canvas.drawArc(rectF, 270f, 360 * progress, false, paint)
    }

    /**
     * Rearranges when the view size changes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val circleSize = if (w < h) {
            w
        } else {
            h
        }
        // The square's side is the shorter view side minus twice the ring stroke width (the
        // progress stroke width is not used); the offset centres it. For 100x80 with a 2 px stroke
        // the side is 76, offset to (12, 2).
        rectF.set(0f, 0f, circleSize - circleStrokeWidth * 2, circleSize - circleStrokeWidth * 2)
        rectF.offset((w - rectF.width()) / 2f, (h - rectF.height()) / 2f)
    }

    /**
     * Negative values are flipped to positive and values above 1 are capped: -0.3 gives 0.3, 1.5
     * gives 1. No redraw is requested here; the new value is drawn on the next onDraw.
     */
    fun setProgress(progress: Float) {
        this.progress = progress
        if (this.progress < 0) {
            this.progress *= -1f
        }
        if (this.progress > 1) {
            this.progress = 1.0f
        }
    }

    /**
     * Placed after the property declarations so their initial values are set first; above them,
     * the initializers would overwrite what init reads from the attributes.
     */
    init {
        this.init(context, attrs, defStyle)
    }

    companion object {
        /**
         * Defaults used when the layout gives no colour attribute.
         */
        @ColorInt
        private const val CIRCLE_COLOR = 0x4DFFF6E2
        @ColorInt
        private const val PROGRESS_COLOR = -15546113
    }
}
