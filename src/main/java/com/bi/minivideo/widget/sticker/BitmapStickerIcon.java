/*
 * Icon drawn on one corner of the current sticker. StickerView sets its centre on each frame and
 * draws it as a square twice the radius wide. StickerView also asks contains whether a touch falls
 * within the icon's circle. The icon's event, if set, receives a touch that starts on it.
 */
package com.bi.minivideo.widget.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon on a corner of the current sticker (gravity 0 top left, 1 top right, 2 bottom left,
 * 3 bottom right) and what touching it does.
 */
public class BitmapStickerIcon {

    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    private final Drawable drawable;
    private final int gravity;
    private StickerIconEvent iconEvent;
    private float x;
    private float y;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    int getGravity() {
        return gravity;
    }

    float getRadius() {
        // Half the larger intrinsic side: a 48×40 drawable gives 24.
        return drawable == null ? 0 : Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 2f;
    }

    void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    boolean contains(float touchX, float touchY) {
        // The touch radius is at least 24 px, so a small icon stays easy to hit. A 16 px icon
        // still takes touches up to 24 px from its centre.
        float r = Math.max(getRadius(), 24f);
        float dx = touchX - x;
        float dy = touchY - y;
        return dx * dx + dy * dy <= r * r;
    }

    void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        int r = (int) getRadius();
        drawable.setBounds((int) x - r, (int) y - r, (int) x + r, (int) y + r);
        drawable.draw(canvas);
    }
}
