package com.yy.bimodule.music.event;

/**
 * The player has buffered the track at url and is ready to play it.
 */
public class MusicPrepareEvent {
    public final String url;

    public MusicPrepareEvent(String url) {
        this.url = url;
    }
}
