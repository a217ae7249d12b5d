/*
 * The setters only store values. invalidateShadow applies them by padding the frame so the
 * children sit inside the shadow's reach, then redraws. onDraw paints a rounded rect over the
 * padded area with a shadow layer before the children are drawn on top.
 */
package com.yy.bi.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that draws a soft shadow (colour, blur radius, vertical offset, corner radius) under its
 * children; a shadow colour of 0 draws none.
 */
public class VeShadowLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float dy;
    private float cornerRadius;
    private float shadowRadius;
    private int shadowColor;
    private boolean invalidateOnSizeChanged;

    public VeShadowLayout(Context context) {
        this(context, null);
    }

    public VeShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this the shadow would never be painted.
        setWillNotDraw(false);
        // Before Android 9, shadow layers on shapes other than text are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setDy(float dy) {
        this.dy = dy;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setInvalidateShadowOnSizeChanged(boolean invalidate) {
        this.invalidateOnSizeChanged = invalidate;
    }

    public void invalidateShadow() {
        // Each side's padding is the blur radius plus the size of the vertical offset. Example: a
        // radius of 8 and a dy of -4 give 12 on every side.
        int pad = (int) (shadowRadius + Math.abs(dy));
        setPadding(pad, pad, pad, pad);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With this flag on, each resize reapplies the padding and redraws.
        if (invalidateOnSizeChanged) {
            invalidateShadow();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A transparent colour or a zero radius draws neither the shadow nor the rect.
        if (shadowColor != 0 && shadowRadius > 0) {
            paint.setColor(shadowColor);
            paint.setShadowLayer(shadowRadius, 0, dy, shadowColor);
            // The rect is filled in shadowColor across the padded area, so it sits under the
            // children with the blur spreading into the padding.
            rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        super.onDraw(canvas);
    }
}
