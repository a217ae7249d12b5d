// Replacement for the YY mobile image view (not served), written from its callers: an ImageView that survives recycled bitmaps.
package com.yy.mobile.image;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yy.mobile.util.log.MLog;

/** Draws like an ImageView; a bitmap recycled elsewhere is skipped (logged) instead of crashing the draw. */
public class RecycleImageView extends ImageView {
    public RecycleImageView(Context context) {
        super(context);
    }

    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            MLog.error("RecycleImageView", "draw failed", e);
        }
    }
}
