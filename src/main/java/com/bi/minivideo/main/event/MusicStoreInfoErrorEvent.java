package com.bi.minivideo.main.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The favorite music could not be listed.
 */
public class MusicStoreInfoErrorEvent implements SlyMessage {
    private final int errorCode;

    public MusicStoreInfoErrorEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
