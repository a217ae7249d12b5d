package com.bi.musicstore.music.ui;

import com.bi.minivideo.main.music.ui.MusicInfo2;

import java.util.List;

/**
 * A page of the favorites list: appended to what is shown or replacing it, and whether more follow.
 */
public class MusicListState {
    public final boolean isAppend;
    public final boolean hasMore;
    public final List<MusicInfo2> musicList;

    public MusicListState(boolean isAppend, boolean hasMore, List<MusicInfo2> musicList) {
        this.isAppend = isAppend;
        this.hasMore = hasMore;
        this.musicList = musicList;
    }
}
