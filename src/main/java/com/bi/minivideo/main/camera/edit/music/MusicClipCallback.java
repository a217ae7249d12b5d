package com.bi.minivideo.main.camera.edit.music;

/**
 * The edit page hears of the music clip dialog: the music was moved to a new start.
 */
public interface MusicClipCallback {
    void onMusicSeek();
}
