package com.yy.bimodule.music;

import com.yy.bimodule.music.model.MusicItem;

/**
 * The screen that hosts the chooser's lists: it plays a track and holds the chosen one.
 */
public interface IActivityHolder {

    /** Plays url (a remote url or a downloaded file); the same url again pauses or resumes it. */
    void setPlayingUrl(String playingUrl);

    boolean isPlaying();

    String getPlayingUrl();

    MusicItem getSelectedMusic();

    /** The track chosen (null: none); the host hands it back to its caller. */
    void onMusicSelected(MusicItem musicItem);
}
