/*
 * Wraps one MediaPlayer that is prepared synchronously on the given file during construction.
 * seekTo and setPlaying return this so calls can be chained, and they do nothing once the player
 * has been released.
 */
package com.bi.minivideo.main.camera.record.setting;

import android.media.MediaPlayer;

import com.yy.mobile.util.log.MLog;

/**
 * Plays the record screen's music so the user can hear where the countdown stops.
 */
public class MusicPlayer {

    private static final String TAG = "MusicPlayer";

    private final String musicPath;
    private MediaPlayer player;

    public MusicPlayer(String musicPath) {
        this.musicPath = musicPath;
        try {
            player = new MediaPlayer();
            player.setDataSource(musicPath);
            player.prepare();
        } catch (Exception e) {
            MLog.error(TAG, "prepare failed: " + musicPath, e);
            // On any failure the half-built player is released and set to null, so every later
            // call becomes a no-op.
            release();
        }
    }

    public String getMusicPath() {
        return musicPath;
    }

    /**
     * @param position milliseconds from the start of the file
     */
    public MusicPlayer seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
        return this;
    }

    public MusicPlayer setPlaying(boolean playing) {
        if (player != null) {
            // Checking isPlaying first means start runs only when stopped and pause only when
            // playing.
            if (playing && !player.isPlaying()) {
                player.start();
            } else if (!playing && player.isPlaying()) {
                player.pause();
            }
        }
        return this;
    }

    public void release() {
        if (player != null) {
            player.release();
            // Setting the field to null makes a second release harmless.
            player = null;
        }
    }
}
