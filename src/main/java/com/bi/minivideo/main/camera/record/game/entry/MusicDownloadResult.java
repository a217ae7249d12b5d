/*
 * Pairs a download progress value with the music item it belongs to.
 */
package com.bi.minivideo.main.camera.record.game.entry;

import com.bi.musicstore.music.MusicItem;

public class MusicDownloadResult {
    public int progress;
    public MusicItem musicItem;

    public MusicDownloadResult(int progress, MusicItem musicItem) {
        this.progress = progress;
        this.musicItem = musicItem;
    }
}
