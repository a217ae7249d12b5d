package com.bi.musicstore.music.ui;

import tv.athena.core.sly.SlyMessage;

/**
 * A track was added to or taken from the favorites; source names the view model that asked, if any.
 */
public class MusicCollectionEvent implements SlyMessage {
    private final long musicId;
    private final boolean isCollect;
    private final String source;

    public MusicCollectionEvent(long musicId, boolean isCollect) {
        this(musicId, isCollect, null);
    }

    public MusicCollectionEvent(long musicId, boolean isCollect, String source) {
        this.musicId = musicId;
        this.isCollect = isCollect;
        this.source = source;
    }

    public long getMusicId() {
        return musicId;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public boolean isCollected() {
        return isCollect;
    }

    public String getSource() {
        return source;
    }
}
