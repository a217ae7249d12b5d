package com.yy.bimodule.music.event;

/**
 * The track at url is no longer the chosen music.
 */
public class MusicUnApplyEvent {
    public final String url;

    public MusicUnApplyEvent(String url) {
        this.url = url;
    }
}
