package com.bi.baseui.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The avatar crop frame: laid over the view it copies (setBlurredView), it dims everything outside
 * the centre circle; getCenterCroppedBitmap gives the centre square of that view, the part shown
 * in the circle.
 */
public class AvatarEditBlurringView extends View {

    private View blurredView;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();

    public AvatarEditBlurringView(Context context) {
        this(context, null);
    }

    public AvatarEditBlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(0xB0, 0, 0, 0));
    }

    public void setBlurredView(View view) {
        blurredView = view;
        invalidate();
    }

    /** The side of the centre square (the circle's diameter). */
    private int cropSize() {
        return Math.min(getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = cropSize();
        if (size <= 0) {
            return;
        }
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
    }

    /**
     * The centre square of the copied view as it is drawn now, or null when there is no view or it
     * has no size yet.
     */
    public Bitmap getCenterCroppedBitmap() {
        if (blurredView == null || blurredView.getWidth() <= 0 || blurredView.getHeight() <= 0) {
            return null;
        }
        int size = Math.min(Math.min(blurredView.getWidth(), blurredView.getHeight()), cropSize() > 0 ? cropSize() : Integer.MAX_VALUE);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-(blurredView.getWidth() - size) / 2f, -(blurredView.getHeight() - size) / 2f);
        blurredView.draw(canvas);
        return bitmap;
    }
}
