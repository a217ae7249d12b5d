package com.bi.minivideo.main.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The lists should take the music states again: with refresh, every item stops playing.
 */
public class MusicInfoStateEvent implements SlyMessage {
    private final boolean refresh;

    public MusicInfoStateEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }

    @Override
    public String toString() {
        return "MusicInfoStateEvent{refresh=" + refresh + "}";
    }
}
