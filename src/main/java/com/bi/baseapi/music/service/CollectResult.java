package com.bi.baseapi.music.service;

/**
 * The answer to adding a track to the favorites (action 1) or taking it off (action 0).
 */
public class CollectResult {
    public int action;
    public long musicId;

    public CollectResult() {
    }

    public CollectResult(int action, long musicId) {
        this.action = action;
        this.musicId = musicId;
    }
}
