package com.bi.minivideo.main.event;

import com.bi.minivideo.main.music.ui.MusicInfo2;

import tv.athena.core.sly.SlyMessage;

/**
 * The details of a piece of music changed (its beat configuration was fetched).
 */
public class MusicInfoEvent implements SlyMessage {
    private final MusicInfo2 musicInfo;

    public MusicInfoEvent(MusicInfo2 musicInfo) {
        this.musicInfo = musicInfo;
    }

    public MusicInfo2 getMusicInfo() {
        return musicInfo;
    }
}
