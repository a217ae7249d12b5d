/*
 * Replaces ProgressBar's own drawing, since super.onDraw is not called. It draws a thin white
 * reached line, the percent text right after it, and a gray line for the rest, all centred
 * vertically within the padded width.
 */
package com.bi.baseui.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with its percent written at the end of the reached part.
 */
public class HorizontalProgressbarWithProgress extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;

    public HorizontalProgressbarWithProgress(Context context) {
        this(context, null);
    }

    public HorizontalProgressbarWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        paint.setTextSize(10 * density);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The percent is an integer: progress 2 of max 3 gives 66%, and max 0 shows 0%.
        String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
        float textWidth = paint.measureText(text);
        // The text's width is reserved out of the track so it still fits at 100%: width 200, text
        // width 30 and half progress give a reached line of 85, text at 85-115 and gray at
        // 115-200.
        float reached = getMax() > 0 ? (width - textWidth) * getProgress() / getMax() : 0;
        float left = getPaddingLeft();

        paint.setStrokeWidth(barHeight);
        paint.setColor(Color.WHITE);
        canvas.drawLine(left, centerY, left + reached, centerY, paint);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left + reached + textWidth, centerY, left + width, centerY, paint);
        paint.setColor(Color.WHITE);
        // Subtracting half of ascent plus descent puts the text's vertical middle on centerY.
        canvas.drawText(text, left + reached, centerY - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
