package com.bi.minivideo.main.music.ui;

/**
 * The host of the uploaded music list: opens the list of the device's music to upload from.
 */
public interface UploadMusicNavigator {
    void showLocalMusicFragment();
}
