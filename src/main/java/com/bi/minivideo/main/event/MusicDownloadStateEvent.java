package com.bi.minivideo.main.event;

import com.bi.minivideo.main.music.ui.MusicInfo2;

import tv.athena.core.sly.SlyMessage;

/**
 * The download of a piece of music moved on: its state, progress and (when done) path.
 */
public class MusicDownloadStateEvent implements SlyMessage {
    private final MusicInfo2 musicInfo;

    public MusicDownloadStateEvent(MusicInfo2 musicInfo) {
        this.musicInfo = musicInfo;
    }

    public MusicInfo2 getMusicInfo() {
        return musicInfo;
    }
}
