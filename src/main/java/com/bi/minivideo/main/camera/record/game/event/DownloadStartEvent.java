package com.bi.minivideo.main.camera.record.game.event;

import com.bi.musicstore.music.MusicItem;

import tv.athena.core.sly.SlyMessage;

/**
 * The music of a game started downloading.
 */
public class DownloadStartEvent implements SlyMessage {
    public final MusicItem music;

    public DownloadStartEvent(MusicItem music) {
        this.music = music;
    }
}
