/*
 * Sly message for one page of the favorites kept on the device, built by requestFavoriteList: the
 * page's entries, its page number counted from 1, the page count and the total count. For 5
 * favorites and pages of 2, page 3 holds one entry, totalPage is 3 and total is 5.
 */
package com.bi.minivideo.main.event;

import com.bi.minivideo.main.music.ui.MusicInfo2;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

/**
 * One page of the user's favorite music.
 */
public class MusicStoreInfoEvent implements SlyMessage {
    private final List<MusicInfo2> musicList;
    private final int currentPage;
    private final int totalPage;
    private final int total;

    public MusicStoreInfoEvent(List<MusicInfo2> musicList, int currentPage, int totalPage, int total) {
        this.musicList = musicList;
        this.currentPage = currentPage;
        this.totalPage = totalPage;
        this.total = total;
    }

    public List<MusicInfo2> getMusicList() {
        return musicList;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotal() {
        return total;
    }
}
