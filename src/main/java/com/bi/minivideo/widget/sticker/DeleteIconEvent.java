/*
 * Ignores down and move and removes the current sticker when the finger lifts, so StickerView
 * reports it to its listener as a deletion.
 */
package com.bi.minivideo.widget.sticker;

import android.view.MotionEvent;

/**
 * Removes the current sticker.
 */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
