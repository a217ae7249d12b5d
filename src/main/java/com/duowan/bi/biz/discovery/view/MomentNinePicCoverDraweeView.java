/*
 * Draws over the loaded image after the base drawee has drawn it: first an optional centred cover
 * icon, then a dark overlay and the picture count for the ninth cell of a type-4 moment with more
 * than nine pictures. Each setter stores its value and invalidates, so the next draw uses it.
 */
package com.duowan.bi.biz.discovery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One cell of a moment's picture grid. A video cell draws a play icon over its cover; the ninth
 * cell of a picture moment with more than nine pictures is dimmed and shows how many there are.
 */
public class MomentNinePicCoverDraweeView extends SimpleDraweeView {
    private Drawable coverDrawable;
    private boolean showCoverImage;
    private int momentType;
    private int picSum;
    /**
     * -1 means no position, which never matches the ninth cell.
     */
    private int posInGrid = -1;
    private final Paint dimPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MomentNinePicCoverDraweeView(Context context) {
        this(context, null);
    }

    public MomentNinePicCoverDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Half-transparent black for the dim layer.
        dimPaint.setColor(0x80000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMomentType(int momentType) {
        this.momentType = momentType;
        invalidate();
    }

    public void setCoverDrawable(Drawable coverDrawable) {
        this.coverDrawable = coverDrawable;
        invalidate();
    }

    public void setShowCoverImage(boolean show) {
        this.showCoverImage = show;
        invalidate();
    }

    public void setPicSum(int picSum) {
        this.picSum = picSum;
        invalidate();
    }

    public void setPosInGrid(int posInGrid) {
        this.posInGrid = posInGrid;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (showCoverImage && coverDrawable != null) {
            // The icon keeps its own size, centred, but never outgrows the cell.
            int w = Math.min(coverDrawable.getIntrinsicWidth() > 0 ? coverDrawable.getIntrinsicWidth() : width / 3, width);
            int h = Math.min(coverDrawable.getIntrinsicHeight() > 0 ? coverDrawable.getIntrinsicHeight() : height / 3, height);
            int left = (width - w) / 2;
            int top = (height - h) / 2;
            coverDrawable.setBounds(left, top, left + w, top + h);
            coverDrawable.draw(canvas);
        }
        // posInGrid counts from 0, so 8 is the ninth cell.
        if (momentType == 4 && posInGrid == 8 && picSum > 9) {
            canvas.drawRect(0, 0, width, height, dimPaint);
            // Centres the text vertically: with ascent -20 and descent 6, the baseline sits 7 px
            // below the middle.
            float baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            // The count is the total, so 14 pictures show 14.
            canvas.drawText(String.valueOf(picSum), width / 2f, baseline, textPaint);
        }
    }
}
