/*
 * Draws a DouTuTxt box as a rounded background with word-wrapped, centred text. Text, colours and
 * box can all change after construction, and draw reads them fresh each time. The text size is
 * searched again on every draw.
 */
package com.duowan.bi.doutu.bean;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * A text box whose words wrap to the box's width and are sized as large as the box allows (text
 * box styles: the text colour on a rounded background colour).
 */
public class DouTuTextBean extends DouTuTxt {
    private String text;
    private int textColor;
    private int bgColor;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are 6dp, taken once from the density of the Resources passed in.
     */
    private final float padding;
    private final float corner;

    public DouTuTextBean(Resources res, String text, float left, float top, float right, float bottom, int textColor, int bgColor) {
        super(res, left, top, right, bottom);
        this.text = text;
        this.textColor = textColor;
        this.bgColor = bgColor;
        float density = res.getDisplayMetrics().density;
        padding = 6 * density;
        corner = 6 * density;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBox(float left, float top, float right, float bottom) {
        box.set(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the alpha byte is tested: 0x00ffffff draws no background, while 0x80ffffff does.
        if ((bgColor >>> 24) != 0) {
            bgPaint.setColor(bgColor);
            canvas.drawRoundRect(new RectF(box), corner, corner, bgPaint);
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The width is kept at least 1 pixel even when the padding covers the box, so StaticLayout
        // always gets a positive width.
        int width = (int) Math.max(1, box.width() - padding * 2);
        float height = box.height() - padding * 2;
        textPaint.setColor(textColor);
        // From a line's worth of the box down, until the wrapped text fits.
        float size = Math.max(12f, Math.min(height, box.height() * 0.7f));
        StaticLayout layout;
        // Each pass lays out at the current size, then cuts it by 10%. It stops once the text fits
        // or the cut size is 12 or less, so 14 lays out at 14 and then at 12.6.
        do {
            textPaint.setTextSize(size);
            layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            size *= 0.9f;
        } while (layout.getHeight() > height && size > 12f);
        canvas.save();
        // Clipping keeps text that still overflows at the smallest size inside the box.
        canvas.clipRect(box);
        // Text shorter than the inner height is centred vertically; taller text starts at the top
        // padding.
        canvas.translate(box.left + padding, box.top + padding + Math.max(0, (height - layout.getHeight()) / 2));
        layout.draw(canvas);
        canvas.restore();
    }
}
