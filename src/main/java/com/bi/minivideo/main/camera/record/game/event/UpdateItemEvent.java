package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The expression itemId of the tab typeId changed.
 */
public class UpdateItemEvent implements SlyMessage {
    public final int typeId;
    public final int itemId;

    public UpdateItemEvent(int typeId, int itemId) {
        this.typeId = typeId;
        this.itemId = itemId;
    }
}
