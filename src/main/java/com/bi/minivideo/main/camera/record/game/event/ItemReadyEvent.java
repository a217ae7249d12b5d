package com.bi.minivideo.main.camera.record.game.event;

import com.bi.minivideo.main.camera.record.game.data.GameItem;

import tv.athena.core.sly.SlyMessage;

/**
 * An expression at this place of its list is ready to be applied.
 */
public class ItemReadyEvent implements SlyMessage {
    public final int position;
    public final GameItem gameItem;
    public final boolean recording;

    public ItemReadyEvent(int position, GameItem gameItem, boolean recording) {
        this.position = position;
        this.gameItem = gameItem;
        this.recording = recording;
    }
}
