package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * Select the expression at this place of the tab typeId.
 */
public class SelectGameItemEvent implements SlyMessage {
    public final int typeId;
    public final int index;

    public SelectGameItemEvent(int typeId, int index) {
        this.typeId = typeId;
        this.index = index;
    }
}
