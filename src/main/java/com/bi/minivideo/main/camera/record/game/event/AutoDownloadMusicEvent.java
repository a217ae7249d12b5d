package com.bi.minivideo.main.camera.record.game.event;

import com.bi.musicstore.music.MusicItem;

import tv.athena.core.sly.SlyMessage;

/**
 * The music of a game is downloaded; it is used for the recording.
 */
public class AutoDownloadMusicEvent implements SlyMessage {
    public final MusicItem musicItem;
    /**
     * Seconds.
     */
    public int duration;

    public AutoDownloadMusicEvent(MusicItem musicItem) {
        this.musicItem = musicItem;
        this.duration = musicItem == null ? 0 : (int) musicItem.musicDuration;
    }
}
