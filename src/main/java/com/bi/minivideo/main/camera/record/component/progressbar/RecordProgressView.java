/*
 * Each setter stores its value and calls invalidate, so onDraw repaints from that state in layers:
 * dim track, yellow fill, white break gaps, then the count-down mark. Positions are given in the
 * same time unit as max.
 */
package com.bi.minivideo.main.camera.record.component.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The record progress: the recorded time against the longest time, a gap at the end of each
 * segment, and the point where a count-down recording stops.
 */
public class RecordProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> breakPoints = new ArrayList<>();
    private float max = 15000;
    private float progress;
    /**
     * -1 means no mark; onDraw draws the mark only when it lies strictly between 0 and max.
     */
    private float countDownPoint = -1;
    private boolean countDownPointVisible;

    public RecordProgressView(Context context) {
        super(context);
    }

    public RecordProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(float max) {
        // Kept at least 1 so onDraw never divides by zero or a negative; setMax(0) gives 1.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setBreakPoints(List<Integer> points) {
        breakPoints.clear();
        // The view keeps its own copy, so later changes to the caller's list don't show.
        breakPoints.addAll(points);
        invalidate();
    }

    public void setCountDownPoint(float point) {
        countDownPoint = point;
        invalidate();
    }

    public void setCountDownPointVisible(boolean visible) {
        countDownPointVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        paint.setColor(0x66000000);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(0xffffe000);
        // Clamped at full width: progress 20000 with max 15000 gives 1.33, drawn as 1.
        canvas.drawRect(0, 0, width * Math.min(1f, progress / max), height, paint);
        paint.setColor(0xffffffff);
        // Half the bar's height, at least 2 px; height 8 gives a 4 px gap centred on the point.
        float gap = Math.max(2, height / 2);
        for (int point : breakPoints) {
            // Points at 0 or at max and beyond are skipped, so no gap sits on either end.
            if (point > 0 && point < max) {
                // Width 300, point 5000, max 15000 gives x = 100.
                float x = width * point / max;
                canvas.drawRect(x - gap / 2, 0, x + gap / 2, height, paint);
            }
        }
        // Drawn after the gaps, so it covers a gap at the same time.
        if (countDownPointVisible && countDownPoint > 0 && countDownPoint < max) {
            paint.setColor(0xffff4081);
            float x = width * countDownPoint / max;
            canvas.drawRect(x - gap / 2, 0, x + gap / 2, height, paint);
        }
    }
}
