package com.bi.minivideo.main.event;

import com.bi.minivideo.main.music.core.IMusicStoreClient;

import tv.athena.core.sly.SlyMessage;

/**
 * A piece of music (or, with id 0, whatever was playing) changed its play state.
 */
public class MusicPlayStateEvent implements SlyMessage {
    public final long musicId;
    public final IMusicStoreClient.PlayState playState;

    public MusicPlayStateEvent(long musicId, IMusicStoreClient.PlayState playState) {
        this.musicId = musicId;
        this.playState = playState;
    }

    public long getMusicId() {
        return musicId;
    }

    public IMusicStoreClient.PlayState getPlayState() {
        return playState;
    }
}
