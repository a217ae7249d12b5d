/*
 * A message pairing the download progress of a game's music with its MusicItem; both fields are
 * final and set once, in the constructor.
 */
package com.bi.minivideo.main.camera.record.game.event;

import com.bi.musicstore.music.MusicItem;

import tv.athena.core.sly.SlyMessage;

/**
 * Progress (0..100) of the music of a game.
 */
public class MusicDownloadProgressEvent implements SlyMessage {
    public final int progress;
    public final MusicItem music;

    public MusicDownloadProgressEvent(int progress, MusicItem music) {
        this.progress = progress;
        this.music = music;
    }
}
