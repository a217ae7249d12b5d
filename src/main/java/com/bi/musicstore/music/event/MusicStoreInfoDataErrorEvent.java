package com.bi.musicstore.music.event;

import tv.athena.core.sly.SlyMessage;

/**
 * A page of a music category could not be had.
 */
public class MusicStoreInfoDataErrorEvent implements SlyMessage {
    private final int typeId;

    public MusicStoreInfoDataErrorEvent(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }
}
