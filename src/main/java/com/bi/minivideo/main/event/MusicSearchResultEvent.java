/*
 * Sly message holding the tracks of a search as the music service builds them;
 * requestSearchMusicInfoDataNew unwraps its list into a MusicSearchInfoEvent marked as a fresh
 * result with nothing more to come.
 */
package com.bi.minivideo.main.event;

import com.bi.minivideo.main.music.ui.MusicInfo2;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

/**
 * The music found for a search.
 */
public class MusicSearchResultEvent implements SlyMessage {
    private final List<MusicInfo2> musicList;

    public MusicSearchResultEvent(List<MusicInfo2> musicList) {
        this.musicList = musicList;
    }

    public List<MusicInfo2> getMusicList() {
        return musicList;
    }
}
