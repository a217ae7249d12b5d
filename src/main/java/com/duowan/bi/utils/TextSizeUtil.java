/*
 * Picks a text size from a box's height, shrunk in proportion when one line of the text would be
 * wider than the box.
 */
package com.duowan.bi.utils;

import android.graphics.Paint;

import com.duowan.bi.entity.TextPositionBean;

/**
 * The text size that fits a text on one line into its box.
 */
public class TextSizeUtil {

    public static float calcTextSize(String text, TextPositionBean box) {
        int width = box.rightBottomX - box.leftTopX;
        int height = box.rightBottomY - box.leftTopY;
        float size = Math.max(1, height);
        if (text == null || text.isEmpty() || width <= 0) {
            return size;
        }
        Paint paint = new Paint();
        paint.setTextSize(size);
        float textWidth = paint.measureText(text);
        if (textWidth > width) {
            // A height of 40 and a width of 100, with text measuring 200, gives 40*100/200 = 20;
            // the size never grows past the height.
            size = size * width / textWidth;
        }
        return size;
    }
}
