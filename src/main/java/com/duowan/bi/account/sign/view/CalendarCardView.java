/*
 * Draws a calendar-style card. It paints a primary-colored rounded body, an inset white rounded
 * panel holding the title in the primary color, and the subtitle in white in the strip below the
 * panel. Two short secondary-colored tabs sit at the top edge. Texts, sizes and colors come from
 * XML attributes or from setDisplay and setTitleAndColor. setDisplay precomputes baseline offsets
 * that onDraw adds to box centers so text is centered vertically.
 */
package com.duowan.bi.account.sign.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.view.DensityUtil2;

/**
 * 绘制日历卡片
 */

public class CalendarCardView extends View {

    // 日历主色调
    private int primaryColor = 0xFFFF9393;
    // 日历次色调
    private int secondaryColor = 0xFFFFB6B6;
    // 主标题文字大小
    private float titleTextSize = 46f;
    // 次标题文字大小
    private float subtitleTextSize = 22f;

    /**
     * Offsets from a box's vertical center to the text baseline, recomputed by setDisplay whenever
     * a text size changes.
     */
    private int titleBaseline;
    private int subtitleBaseline;

    // 绘图参数
    private Paint paint = new Paint();
    /**
     * Both rectangles are built on the first draw and reused afterwards, so they keep the size the
     * canvas had at that time.
     */
    private RectF topRect;
    private RectF bottomRect;
    private final int strokeWidth;
    private final int lineHeight;
    private final int cornerRadius;
    private final int padding;
    private final int topOffset;
    private String title;
    private String subtitle;

    public CalendarCardView(Context context) {
        this(context, null);
    }

    public CalendarCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        Resources resources = getResources();
        strokeWidth = DensityUtil2.dipToPx(2, resources.getDisplayMetrics());
        lineHeight = DensityUtil2.dipToPx(7, resources.getDisplayMetrics());
        cornerRadius = DensityUtil2.dipToPx(2, resources.getDisplayMetrics());
        // The body starts cornerRadius below the top, while the tabs start at y 0 and overlap it.
        topOffset = cornerRadius;
        padding = DensityUtil2.dipToPx(3, resources.getDisplayMetrics());

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CalendarCardAttr);
            // Attributes are read by index 0 to 5 within CalendarCardAttr, so these indices must
            // follow that styleable's declaration order.
            primaryColor = typedArray.getColor(0, primaryColor);
            secondaryColor = typedArray.getColor(3, secondaryColor);
            titleTextSize = typedArray.getDimension(2, titleTextSize);
            subtitleTextSize = typedArray.getDimension(5, subtitleTextSize);
            title = typedArray.getString(1);
            subtitle = typedArray.getString(4);
            setDisplay(title, subtitle, titleTextSize, subtitleTextSize, primaryColor, secondaryColor);
            typedArray.recycle();
        }
    }

    public void setTitleAndColor(String title, int color) {
        // Forces full alpha on the given color. The secondary color keeps the RGB part with alpha
        // capped at 0x73; for example, 0x3366CC gives primary 0xFF3366CC and secondary 0x733366CC.
        primaryColor = 0xFF000000 | color;
        secondaryColor = 0x73FFFFFF & primaryColor;
        setDisplay(title, subtitle, titleTextSize, subtitleTextSize, primaryColor, secondaryColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        final int centerX = width / 2;
        final int lineTop = 0;
        // Each tab sits a quarter of the width in from its side. For example, at width 200 the
        // tabs are at x 50 and at 150 minus the stroke width.
        final int bottomLineTop = width / 4;
        // The white panel takes 9/14 of the height using integer math; for example, a height of
        // 140 gives 90.
        final int bottomHeight = height * 9 / 14;

        paint.setColor(primaryColor);
        if (topRect == null) {
            topRect = new RectF(0, topOffset, width, height);
        }
        canvas.drawRoundRect(topRect, cornerRadius, cornerRadius, paint);

        paint.setColor(Color.WHITE);
        if (bottomRect == null) {
            paint.setTextSize(titleTextSize);
            bottomRect = new RectF(padding, topOffset + padding, width - padding,
                    topOffset + padding + bottomHeight);
        }
        canvas.drawRoundRect(bottomRect, cornerRadius, cornerRadius, paint);

        if (!TextUtils.isEmpty(title)) {
            paint.setColor(primaryColor);
            paint.setTextSize(titleTextSize);
            // The title baseline is the panel top plus half the panel height plus the offset,
            // which centers the title inside the panel.
            canvas.drawText(title, centerX, topOffset + padding + bottomHeight / 2 + titleBaseline, paint);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(subtitleTextSize);
            // Centers the subtitle in the strip below the panel. For example, with height 140,
            // panel 90, topOffset 4 and padding 6, the strip spans 100 to 140 and y is 120 plus
            // the offset.
            canvas.drawText(subtitle, centerX, height - (height - bottomHeight - topOffset - padding) / 2 + subtitleBaseline, paint);
        }

        paint.setColor(secondaryColor);
        canvas.drawRect(bottomLineTop, lineTop, bottomLineTop + strokeWidth, lineTop + lineHeight, paint);
        paint.setColor(secondaryColor);
        canvas.drawRect(width - bottomLineTop - strokeWidth, lineTop, width - bottomLineTop, lineTop + lineHeight, paint);
    }

    public void setDisplay(String title, String subtitle, float titleTextSize, float subtitleTextSize, int primaryColor, int secondaryColor) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.title = title;
        this.subtitle = subtitle;
        this.titleTextSize = titleTextSize;
        this.subtitleTextSize = subtitleTextSize;

        paint.setTextSize(titleTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The offset is half the text box height minus its descent. For example, with top -40 and
        // bottom 10 it is 25 - 10 = 15, so a baseline at center+15 spans center-25 to center+25.
        titleBaseline = (int) ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);

        paint.setTextSize(subtitleTextSize);
        fontMetrics = paint.getFontMetrics();
        subtitleBaseline = (int) ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);

        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    /**
     * Keeps the current primary color, so the secondary color is recomputed from it.
     */
    public void setParam(String txt) {
        setTitleAndColor(txt, primaryColor);
    }
}
