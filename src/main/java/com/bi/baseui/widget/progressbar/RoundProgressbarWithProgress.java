/*
 * Draws, in place of the stock bar (super.onDraw is not called), a full gray ring, a white arc
 * running clockwise from the top for the integer percent, and the percent text centred inside the
 * ring.
 */
package com.bi.baseui.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A ring that fills clockwise with the progress, its percent written in the middle.
 */
public class RoundProgressbarWithProgress extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final float ringWidth;

    public RoundProgressbarWithProgress(Context context) {
        this(context, null);
    }

    public RoundProgressbarWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        float density = getResources().getDisplayMetrics().density;
        ringWidth = 3 * density;
        paint.setTextSize(10 * density);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The ring fits the smaller padded side and is centred in the padded area.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Inset by half the stroke so the stroke stays inside the view: an 80 px side with a 3 px
        // ring gives a radius of 38.5.
        float radius = size / 2f - ringWidth / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        int percent = getMax() > 0 ? getProgress() * 100 / getMax() : 0;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.GRAY);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // An angle of -90 starts the arc at 12 o'clock. The sweep uses the rounded-down percent,
        // so 45% gives 162 degrees and 2 of 3 gives 66%, or 237.6 degrees.
        canvas.drawArc(ring, -90, 360f * percent / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        String text = percent + "%";
        // Centred horizontally by half the measured text width, and vertically by half of ascent
        // plus descent.
        canvas.drawText(text, cx - paint.measureText(text) / 2, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
