/*
 * Draws a drawee image and then, when enabled and given, an overlay drawable centered over it. The
 * overlay keeps its own size, or takes a third of the view when it has none, and is never wider or
 * taller than the view. Both setters invalidate, so the next draw picks up the change.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The cover of a video with a mark (e.g. a play icon) drawn in its middle.
 */
public class VideoCoverDraweeView extends SimpleDraweeView {
    private boolean showCoverImage;
    private Drawable coverDrawable;

    public VideoCoverDraweeView(Context context) {
        super(context);
    }

    public VideoCoverDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowCoverImage(boolean show) {
        showCoverImage = show;
        invalidate();
    }

    public void setCoverDrawable(Drawable drawable) {
        coverDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is drawn only when it is switched on and a drawable has been set; otherwise
        // the view draws just the image.
        if (showCoverImage && coverDrawable != null) {
            // Example: a 300x200 view with a drawable that has no intrinsic size gives w=100 and
            // h=66, so left=100 and top=67. A 48px-wide drawable in a 30px-wide view is cut to 30.
            int w = Math.min(coverDrawable.getIntrinsicWidth() > 0 ? coverDrawable.getIntrinsicWidth() : getWidth() / 3, getWidth());
            int h = Math.min(coverDrawable.getIntrinsicHeight() > 0 ? coverDrawable.getIntrinsicHeight() : getHeight() / 3, getHeight());
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            // Bounds are set on every draw because the view's size may have changed since the last
            // one.
            coverDrawable.setBounds(left, top, left + w, top + h);
            coverDrawable.draw(canvas);
        }
    }
}
