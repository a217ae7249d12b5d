/*
 * Sly message carrying why a music search failed: a fixed reason text or the thrown error turned
 * into text.
 */
package com.bi.minivideo.main.event;

import tv.athena.core.sly.SlyMessage;

/**
 * A search for music failed.
 */
public class MusicSearchErrorEvent implements SlyMessage {
    private final String errorMessage;

    public MusicSearchErrorEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
