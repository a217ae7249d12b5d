/*
 * Turns a touch that starts on an icon into one onIconClick call when the finger lifts. Down and
 * move are ignored, so the lift counts wherever it happens.
 */
package com.bi.minivideo.widget.sticker;

import android.view.MotionEvent;

/**
 * A tap on the icon.
 */
public abstract class IconClickEvent implements StickerIconEvent {

    public abstract void onIconClick(StickerView view);

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        onIconClick(stickerView);
    }
}
