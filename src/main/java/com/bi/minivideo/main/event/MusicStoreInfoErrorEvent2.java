package com.bi.minivideo.main.event;

import tv.athena.core.sly.SlyMessage;

/**
 * A page of a music category could not be fetched.
 */
public class MusicStoreInfoErrorEvent2 implements SlyMessage {
    private final int typeId;
    private final int errorCode;

    public MusicStoreInfoErrorEvent2(int typeId, int errorCode) {
        this.typeId = typeId;
        this.errorCode = errorCode;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
