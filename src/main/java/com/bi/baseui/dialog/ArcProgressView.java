/*
 * Draws an unfilled ring arc whose length is set from outside through setSweepAngle. That method
 * clamps the angle, asks for a redraw and passes the clamped value to the listener. onDraw then
 * strokes the arc from the top of the view.
 */
package com.bi.baseui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise (0..360 degrees) as something runs, e.g. an effect over its
 * duration; the listener hears each new angle.
 */
public class ArcProgressView extends View {

    public interface SweepAngleListener {
        void onSweepAngle(float sweepAngle);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float sweepAngle;
    private SweepAngleListener sweepAngleListener;

    public ArcProgressView(Context context) {
        this(context, null);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The stroke width is 4 dp, converted to pixels for the screen density.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setSweepAngleListener(SweepAngleListener listener) {
        sweepAngleListener = listener;
    }

    public void setSweepAngle(float angle) {
        // For example, 400 becomes 360 and -10 becomes 0; the listener sees the clamped value.
        sweepAngle = Math.max(0, Math.min(360, angle));
        invalidate();
        if (sweepAngleListener != null) {
            sweepAngleListener.onSweepAngle(sweepAngle);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the stroke inside the view bounds. -90 degrees starts
        // the arc at the top, and a positive sweep runs clockwise.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, -90, sweepAngle, false, paint);
    }
}
