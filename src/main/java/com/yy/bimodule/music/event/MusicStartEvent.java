package com.yy.bimodule.music.event;

/**
 * The player could not play the track at url.
 */
public class MusicStartEvent {
    public final String url;

    public MusicStartEvent(String url) {
        this.url = url;
    }
}
