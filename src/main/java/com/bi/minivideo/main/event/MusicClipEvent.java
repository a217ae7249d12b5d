package com.bi.minivideo.main.event;

import com.bi.minivideo.main.music.ui.MusicInfo2;

import tv.athena.core.sly.SlyMessage;

/**
 * A downloaded piece of music is to be clipped.
 */
public class MusicClipEvent implements SlyMessage {
    private final MusicInfo2 musicInfo;

    public MusicClipEvent(MusicInfo2 musicInfo) {
        this.musicInfo = musicInfo;
    }

    public MusicInfo2 getMusicInfo() {
        return musicInfo;
    }
}
