// Replacement for the YY mobile round image view (not served), written from its callers: an ImageView drawn inside a circle.
package com.yy.mobile.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows its picture clipped to the largest circle centred in the view. */
public class SodaCircleImageView extends ImageView {
    private final Path clip = new Path();

    public SodaCircleImageView(Context context) {
        super(context);
    }

    public SodaCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SodaCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
