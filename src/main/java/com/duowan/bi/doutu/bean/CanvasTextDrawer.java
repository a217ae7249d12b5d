package com.duowan.bi.doutu.bean;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * Sticker text: the words fill the box as large as they fit, one box line per text line, white
 * with a black outline unless other colours are chosen, on an optional background colour.
 */
public class CanvasTextDrawer extends DouTuTxt {
    private String text;
    private int textColor = 0xffffffff;
    private int borderColor = 0xff000000;
    private final int bgColor;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint();

    /**
     * The box runs from left, top to right, bottom, in the pixels of the canvas it is drawn on (a
     * bottom above the top is the box's height).
     */
    public CanvasTextDrawer(Resources res, String text, int left, int top, int right, int bottom, int bgColor) {
        super(res, left, top, right, bottom);
        this.text = text;
        this.bgColor = bgColor;
        fillPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setTypeface(Typeface.DEFAULT_BOLD);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        bgPaint.setColor(bgColor);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bgColor != 0) {
            canvas.drawRect(box, bgPaint);
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String[] lines = text.split("\n");
        float width = box.width();
        float lineHeight = box.height() / lines.length;
        // Starts from the line height and shrinks until the widest line fits.
        float size = lineHeight * 0.8f;
        fillPaint.setTextSize(size);
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, fillPaint.measureText(line));
        }
        if (widest > width * 0.95f && widest > 0) {
            size = size * width * 0.95f / widest;
        }
        fillPaint.setTextSize(size);
        fillPaint.setColor(textColor);
        strokePaint.setTextSize(size);
        strokePaint.setColor(borderColor);
        strokePaint.setStrokeWidth(Math.max(1f, size / 8));
        Paint.FontMetrics fm = fillPaint.getFontMetrics();
        float cx = box.centerX();
        for (int i = 0; i < lines.length; i++) {
            float centerY = box.top + lineHeight * (i + 0.5f);
            float baseline = centerY - (fm.ascent + fm.descent) / 2;
            canvas.drawText(lines[i], cx, baseline, strokePaint);
            canvas.drawText(lines[i], cx, baseline, fillPaint);
        }
    }
}
