package com.bi.minivideo.widget.sticker;

import android.view.MotionEvent;

/**
 * What a touch on one of the current sticker's corner icons does.
 */
public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
