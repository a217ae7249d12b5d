package com.bi.minivideo.main.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The music categories could not be fetched.
 */
public class MusicNavInfoErrorEvent implements SlyMessage {
    private final String error;

    public MusicNavInfoErrorEvent(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
