package com.bi.minivideo.main.music.core;

import tv.athena.core.sly.SlyMessage;

/**
 * The player's preparing of a streamed piece of music: 2 while preparing, 1 once prepared.
 */
public class MusicPrepareEvent implements SlyMessage {
    public final int prepareState;

    public MusicPrepareEvent(int prepareState) {
        this.prepareState = prepareState;
    }
}
