package com.bi.minivideo.main.music.ui;

import tv.athena.core.sly.SlyMessage;

/**
 * A piece of music was added to (collectState 0) or taken from (1) the favorites. Type 0 is the
 * single-item change.
 */
public class MusicFavoriteEvent implements SlyMessage {
    public final int type;
    public final long musicId;
    public final int collectState;

    public MusicFavoriteEvent(int type, long musicId, int collectState) {
        this.type = type;
        this.musicId = musicId;
        this.collectState = collectState;
    }
}
