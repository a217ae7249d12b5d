/*
 * Draws a rounded red badge with white centred text. The badge size comes from the measured text
 * width plus padding and from the font's ascent-to-descent height. It is drawn above the y = 0
 * line and raised by bottomOffset.
 */
package com.duowan.bi.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.duowan.bi.view.DensityUtil2;

public class TagDrawable extends Drawable {
    private final Paint paint;
    private final String text;
    /**
     * Moves the badge right by this many pixels and trims the same amount from its drawn height.
     */
    int inset = DensityUtil2.dp2px(4f);
    int textPadding = 10;
    int textWidth = 0;
    int badgeWidth = 0;
    int badgeHeight = 0;
    int bottomOffset = 0;
    RectF rect = new RectF();

    /**
     * Example: text measuring 30 px gives a badge 10 + 30 + 10 = 50 px wide; the height is the
     * font's descent minus ascent, rounded up.
     */
    public TagDrawable(String text, int i, int bottomOffset, int textSize) {
        this.bottomOffset = bottomOffset;
        this.text = text;
        paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        textWidth = (int) paint.measureText(text);
        badgeWidth = textPadding * 2 + textWidth;
        badgeHeight = (int) Math.ceil(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(0xffff6464);
        // The bottom edge sits at -bottomOffset and the top edge sits badgeHeight - inset above
        // it, so the badge is drawn above the origin.
        rect.set(inset, -badgeHeight - bottomOffset + inset, inset + badgeWidth, -bottomOffset);
        canvas.drawRoundRect(rect, DensityUtil2.dp2px(3f), DensityUtil2.dp2px(3f), paint);

        // vertically centre the text baseline inside the badge
        int bottom = (int) (rect.top + (rect.bottom - rect.top - paint.getFontMetrics().bottom + paint.getFontMetrics().top) / 2
                - paint.getFontMetrics().top) - 2;
        // Switched after the background because one paint draws both the badge and the text.
        paint.setColor(0xfffefefe);
        canvas.drawText(text, rect.centerX(), bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent; the area outside the rounded rectangle stays unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
