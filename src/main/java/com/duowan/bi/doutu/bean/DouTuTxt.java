package com.duowan.bi.doutu.bean;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A text box laid over a sticker picture in the editor. It knows its box (in view pixels) and
 * draws its frame with two handles when selected: delete at the top left, more (drag to resize)
 * at the bottom right.
 */
public abstract class DouTuTxt {
    public final RectF box = new RectF();
    private final float iconSize;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected DouTuTxt(Resources res, float left, float top, float right, float bottom) {
        iconSize = getIconSize(res);
        // A bottom above the top is taken as the box's height.
        if (bottom <= top) {
            bottom = top + Math.max(bottom, iconSize);
        }
        if (right <= left) {
            right = left + Math.max(right, getDefaultWidth(res));
        }
        box.set(left, top, right, bottom);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xffffffff);
        framePaint.setStrokeWidth(res.getDisplayMetrics().density * 1.5f);
        framePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        iconPaint.setColor(0xffff5a5a);
        iconLinePaint.setColor(0xffffffff);
        iconLinePaint.setStrokeWidth(res.getDisplayMetrics().density * 2);
    }

    /**
     * Size of the delete and more handles.
     */
    public static int getIconSize(Resources res) {
        return (int) (24 * res.getDisplayMetrics().density);
    }

    /**
     * Smallest width of a text box.
     */
    public static int getDefaultWidth(Resources res) {
        return (int) (40 * res.getDisplayMetrics().density);
    }

    /**
     * Draws the text itself, as it is saved.
     */
    public abstract void draw(Canvas canvas);

    /**
     * Draws the selection frame and its handles.
     */
    public void drawFrame(Canvas canvas) {
        canvas.drawRect(box, framePaint);
        float r = iconSize / 2;
        canvas.drawCircle(box.left, box.top, r, iconPaint);
        float d = r / 2;
        canvas.drawLine(box.left - d, box.top - d, box.left + d, box.top + d, iconLinePaint);
        canvas.drawLine(box.left - d, box.top + d, box.left + d, box.top - d, iconLinePaint);
        canvas.drawCircle(box.right, box.bottom, r, iconPaint);
        canvas.drawLine(box.right - d, box.bottom, box.right + d, box.bottom, iconLinePaint);
        canvas.drawLine(box.right, box.bottom - d, box.right, box.bottom + d, iconLinePaint);
    }

    public boolean contains(float x, float y) {
        return box.contains(x, y);
    }

    public boolean isOnDelete(float x, float y) {
        return Math.abs(x - box.left) <= iconSize / 2 && Math.abs(y - box.top) <= iconSize / 2;
    }

    public boolean isOnMore(float x, float y) {
        return Math.abs(x - box.right) <= iconSize / 2 && Math.abs(y - box.bottom) <= iconSize / 2;
    }

    public void moveBy(float dx, float dy) {
        box.offset(dx, dy);
    }

    /**
     * Moves the bottom right corner, keeping the box at least one handle in size.
     */
    public void resizeBy(float dx, float dy) {
        box.right = Math.max(box.left + iconSize, box.right + dx);
        box.bottom = Math.max(box.top + iconSize, box.bottom + dy);
    }
}
