// Replacement for BubbleView (com.cpiz.android.bubbleview, not served), written from its callers: a LinearLayout on a rounded bubble with an arrow.
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BubbleLinearLayout extends LinearLayout implements BubbleStyle {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float arrow;
    private final float radius;
    private ArrowDirection direction = ArrowDirection.Up;

    /**
     * Only the LinearLayout reads attrs here, so the fill colour, corner radius and arrow size
     * stay fixed, while the library's bubble views take these from XML attributes.
     */
    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xCC000000);
        float density = getResources().getDisplayMetrics().density;
        arrow = 6 * density;
        radius = 4 * density;
        applyPadding();
    }

    @Override
    public void setArrowDirection(ArrowDirection direction) {
        this.direction = direction;
        applyPadding();
        invalidate();
    }

    /** Keeps the children off the arrow. */
    private void applyPadding() {
        int a = (int) arrow;
        setPadding(direction == ArrowDirection.Left ? a : 0, direction == ArrowDirection.Up ? a : 0,
                direction == ArrowDirection.Right ? a : 0, direction == ArrowDirection.Down ? a : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF body = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        Path path = new Path();
        path.addRoundRect(body, radius, radius, Path.Direction.CW);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        switch (direction) {
            case Up:
                path.moveTo(cx - arrow, body.top);
                path.lineTo(cx, 0);
                path.lineTo(cx + arrow, body.top);
                break;
            case Down:
                path.moveTo(cx - arrow, body.bottom);
                path.lineTo(cx, getHeight());
                path.lineTo(cx + arrow, body.bottom);
                break;
            case Left:
                path.moveTo(body.left, cy - arrow);
                path.lineTo(0, cy);
                path.lineTo(body.left, cy + arrow);
                break;
            default:
                path.moveTo(body.right, cy - arrow);
                path.lineTo(getWidth(), cy);
                path.lineTo(body.right, cy + arrow);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
