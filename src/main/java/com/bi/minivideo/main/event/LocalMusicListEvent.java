/*
 * A Sly message carrying the music files found on the device; the list is kept and returned as the
 * same object.
 */
package com.bi.minivideo.main.event;

import com.bi.minivideo.main.music.ui.MusicInfo2;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

/**
 * The music files found on the device.
 */
public class LocalMusicListEvent implements SlyMessage {
    private final List<MusicInfo2> musicList;

    public LocalMusicListEvent(List<MusicInfo2> musicList) {
        this.musicList = musicList;
    }

    public List<MusicInfo2> getMusicList() {
        return musicList;
    }
}
