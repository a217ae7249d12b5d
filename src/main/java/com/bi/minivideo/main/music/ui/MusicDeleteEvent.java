package com.bi.minivideo.main.music.ui;

/**
 * A music on the device was deleted by the user.
 */
public class MusicDeleteEvent {
    private final MusicInfo2 musicInfo;

    public MusicDeleteEvent(MusicInfo2 musicInfo) {
        this.musicInfo = musicInfo;
    }

    public MusicInfo2 getMusicInfo() {
        return musicInfo;
    }
}
