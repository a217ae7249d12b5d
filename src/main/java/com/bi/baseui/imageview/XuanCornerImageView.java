/*
 * Clips the normal image drawing to a rounded rectangle the size of the view.
 */
package com.bi.baseui.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view with rounded corners (6 dp).
 */
public class XuanCornerImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public XuanCornerImageView(Context context) {
        this(context, null);
    }

    public XuanCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius is 6 dp in pixels, fixed at construction.
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // The path is rebuilt on each draw, so a size change is picked up. Save and restore keep
        // the clip from affecting later drawing on the canvas.
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
