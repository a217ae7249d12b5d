package com.bi.minivideo.main.music.ui;

/**
 * A page of the music store (a tab of MusicStoreActivity).
 */
public interface MusicStoreAware {
}
