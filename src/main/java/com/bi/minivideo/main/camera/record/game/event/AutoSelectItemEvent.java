package com.bi.minivideo.main.camera.record.game.event;

import com.bi.minivideo.main.camera.record.game.data.GameItem;

import tv.athena.core.sly.SlyMessage;

/**
 * Choose this expression (a game asked for it, or a draft is resumed).
 */
public class AutoSelectItemEvent implements SlyMessage {
    public final int typeId;
    public final int index;
    public final GameItem gameItem;

    public AutoSelectItemEvent(int typeId, int index, GameItem gameItem) {
        this.typeId = typeId;
        this.index = index;
        this.gameItem = gameItem;
    }
}
