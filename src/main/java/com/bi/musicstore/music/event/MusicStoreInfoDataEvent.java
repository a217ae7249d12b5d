package com.bi.musicstore.music.event;

import com.bi.minivideo.main.music.ui.MusicInfo2;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

/**
 * A page of a music category: its tracks, the cursor of the next page, and whether it is the last.
 */
public class MusicStoreInfoDataEvent implements SlyMessage {
    private final int typeId;
    private final List<MusicInfo2> musicList;
    private final Long cursor;
    public final boolean isEnd;

    public MusicStoreInfoDataEvent(int typeId, List<MusicInfo2> musicList, Long cursor, boolean isEnd) {
        this.typeId = typeId;
        this.musicList = musicList;
        this.cursor = cursor;
        this.isEnd = isEnd;
    }

    public int getTypeId() {
        return typeId;
    }

    public List<MusicInfo2> getMusicList() {
        return musicList;
    }

    public Long getCursor() {
        return cursor;
    }
}
