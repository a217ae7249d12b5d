package com.bi.minivideo.main.music.ui;

/**
 * The host of the music store pages: told of the music picked (with the clip's start and length)
 * and of a change of the current music.
 */
public interface MusicSelectListener {
    void onMusicItemChanged(MusicInfo2 musicInfo, int position);

    void finishWithResult(MusicInfo2 musicInfo, int startTime, int duration, int index);
}
