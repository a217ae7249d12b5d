package com.bi.minivideo.main.event;

import com.bi.minivideo.main.music.ui.MusicInfo2;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

/**
 * The tracks found for a keyword: a new search (refresh) or more of the same, and whether more follow.
 */
public class MusicSearchInfoEvent implements SlyMessage {
    private final List<MusicInfo2> musicList;
    private final boolean refresh;
    private final boolean noMore;

    public MusicSearchInfoEvent(List<MusicInfo2> musicList, boolean refresh, boolean noMore) {
        this.musicList = musicList;
        this.refresh = refresh;
        this.noMore = noMore;
    }

    public List<MusicInfo2> getMusicList() {
        return musicList;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isNoMore() {
        return noMore;
    }
}
