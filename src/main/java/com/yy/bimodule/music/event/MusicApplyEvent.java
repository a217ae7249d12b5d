package com.yy.bimodule.music.event;

/**
 * The track at url is the chosen music.
 */
public class MusicApplyEvent {
    public final String url;

    public MusicApplyEvent(String url) {
        this.url = url;
    }
}
