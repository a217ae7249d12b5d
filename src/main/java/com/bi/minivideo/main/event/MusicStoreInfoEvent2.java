package com.bi.minivideo.main.event;

import com.bi.minivideo.main.music.ui.MusicInfo2;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

/**
 * One page of a music category; nextId is where the next page starts (below 0 at the end).
 */
public class MusicStoreInfoEvent2 implements SlyMessage {
    private final List<MusicInfo2> musicList;
    private final int typeId;
    private final long nextId;

    public MusicStoreInfoEvent2(List<MusicInfo2> musicList, int typeId, long nextId) {
        this.musicList = musicList;
        this.typeId = typeId;
        this.nextId = nextId;
    }

    public List<MusicInfo2> getMusicList() {
        return musicList;
    }

    public int getTypeId() {
        return typeId;
    }

    public long getNextId() {
        return nextId;
    }
}
