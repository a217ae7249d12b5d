package com.yy.bimodule.music.event;

/**
 * The player paused, stopped or finished the track at url.
 */
public class MusicPauseEvent {
    public final String url;

    public MusicPauseEvent(String url) {
        this.url = url;
    }
}
