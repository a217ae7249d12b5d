/*
 * Draws a circular progress indicator as a filled background circle. A progress-colored arc starts
 * at the top and grows clockwise in proportion to progress over maxProgress, and the progress
 * number is drawn in the center. Colors, text size and range come from XML or from
 * applyAttributes, and setProg changes the value and requests a redraw.
 */
package com.duowan.bi.account.sign.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.view.DensityUtil2;

/**
 * 绘制财运进度
 */

public class FortuneProgressBar extends View {
    // 进度条背景色
    private int backgroundColor = 0xFFFFFFFF;
    // 进度条颜色
    private int progressColor = 0xFFFFFFFF;
    // 文字颜色
    private int textColor = 0xFF000000;

    // 总进度值
    private int maxProgress = 100;
    // 进度条文字大小
    private float textSize = 40f;
    // 当前进度
    private int progress = 0;

    /**
     * Offset from the vertical center to the text baseline, recomputed from font metrics in
     * applyAttributes.
     */
    private int textBaseline = 0;

    // 绘图参数
    private Paint paint = new Paint();
    private RectF progressRect;
    private RectF backgroundRect;
    /**
     * Half of 3dp with integer division, for example 9px becomes 4. The arc stroke is twice this
     * value, and the rectangles are inset by it so the stroke stays inside the view.
     */
    private final int strokeRadius;

    public FortuneProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        Resources resources = getResources();
        strokeRadius = DensityUtil2.dipToPx(3, resources.getDisplayMetrics()) / 2;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FortuneProgressBarAttr);
            backgroundColor = typedArray.getColor(0, backgroundColor);
            progressColor = typedArray.getColor(2, progressColor);
            textColor = typedArray.getColor(3, textColor);

            textSize = typedArray.getDimension(4, textSize);
            maxProgress = typedArray.getInt(1, maxProgress);
            // Passes the current progress, which is still 0 at construction.
            applyAttributes(backgroundColor, progressColor, textColor, textSize, maxProgress, progress);
            typedArray.recycle();
        }
    }

    /**
     * Does not invalidate, so changes appear only on the next draw.
     */
    public void applyAttributes(int backgroundColor, int progressColor, int textColor, float textSize, int maxProgress, int progress) {
        this.backgroundColor = backgroundColor;
        this.progressColor = progressColor;
        this.textColor = textColor;
        this.progress = progress;
        this.maxProgress = maxProgress;
        this.textSize = textSize;

        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        textBaseline = (int) ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int centerWidth = canvas.getWidth();
        final int centerHeight = canvas.getHeight();
        final int centerX = centerWidth / 2;
        final int centerY = centerHeight / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // Both rectangles are built on the first draw and keep that size afterwards.
        if (backgroundRect == null) {
            backgroundRect = new RectF(strokeRadius, strokeRadius, centerWidth - strokeRadius, centerHeight - strokeRadius);
        }
        // A 360-degree sweep with useCenter fills the whole oval as the background.
        canvas.drawArc(backgroundRect,
                0f,
                360,
                true, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeRadius * 2);
        paint.setColor(progressColor);
        if (progressRect == null) {
            progressRect = new RectF(strokeRadius, strokeRadius, centerWidth - strokeRadius, centerHeight - strokeRadius);
        }
        // Computed in integer math before widening. For example, progress 33 of 100 gives
        // 11880/100 = 118 degrees. maxProgress must be non-zero, or the division throws.
        final float angle = progress * 360 / maxProgress;
        // Starting at -90 puts the arc's origin at twelve o'clock, and the positive sweep runs
        // clockwise.
        canvas.drawArc(progressRect,
                -90f,
                angle,
                false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        // Shows the raw progress value, not a percentage of maxProgress.
        canvas.drawText(String.valueOf(progress), centerX, centerY + textBaseline, paint);
    }

    public void setProg(int newProgress) {
        // The value is not clamped; anything above maxProgress makes the sweep exceed a full
        // circle.
        progress = newProgress;
        postInvalidate();
    }
}
