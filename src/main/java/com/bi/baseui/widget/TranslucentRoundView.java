package com.bi.baseui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The backdrop of a player: a translucent rounded rectangle of the shown media's aspect ratio
 * (width / height, set with setSrcRatio), as large as fits and centred; the whole view until a
 * ratio is set.
 */
public class TranslucentRoundView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;
    private float srcRatio;

    public TranslucentRoundView(Context context) {
        this(context, null);
    }

    public TranslucentRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x33000000);
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setSrcRatio(float ratio) {
        srcRatio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (srcRatio > 0 && h > 0) {
            if (w / h > srcRatio) {
                w = h * srcRatio;
            } else {
                h = w / srcRatio;
            }
        }
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
