package com.bi.minivideo.main.music.ui;

import com.bi.musicstore.music.ui.widget.MusicWaveLayout;

/**
 * Hears the music clip window move: while it scrolls (start in ms) and where the music starts once
 * it settles (the music position and the indicator position, ms). Also taken by the wave layout.
 */
public interface MusicScrollListener extends MusicWaveLayout.OnMusicScrollListener {
    void onMusicScrolled(int startPosition);

    void onMusicStartPosition(int startMusicPosition, int startPosition);

    @Override
    default void onMusicScrolling(int startTime) {
        onMusicScrolled(startTime);
    }

    @Override
    default void onMusicScrollDone(int musicStartTime, int indicatorStartTime) {
        onMusicStartPosition(musicStartTime, indicatorStartTime);
    }
}
