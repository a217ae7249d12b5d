/*
 * Draws a centred disc sized to the smaller side of the view. When the border width is positive, a
 * full disc in the border colour is drawn first, then a disc in the main colour, shrunk by the
 * border width, goes on top, so the border shows as a ring.
 */
package com.yy.flowimage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A filled circle with a border, as large as the view: shows the mask brush size.
 */
public class ColorCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private int borderColor;
    private int borderWidth;

    public ColorCircleView(Context context) {
        super(context);
    }

    public ColorCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each setter calls invalidate, so the circle redraws with the new value on the next frame.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 60x40 view gives a radius of 20, and a border width of 4 leaves an inner disc
        // of radius 16.
        float radius = Math.min(cx, cy);
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(borderColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        paint.setColor(color);
        // Math.max keeps the inner radius from going below zero when the border is wider than the
        // radius.
        canvas.drawCircle(cx, cy, Math.max(0, radius - borderWidth), paint);
    }
}
