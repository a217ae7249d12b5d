package com.bi.minivideo.main.event;

import com.bi.musicstore.music.MusicCategory;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

/**
 * The music categories (the tabs of the music store).
 */
public class MusicNavInfoEvent implements SlyMessage {
    private final List<MusicCategory> navInfos;

    public MusicNavInfoEvent(List<MusicCategory> navInfos) {
        this.navInfos = navInfos;
    }

    public List<MusicCategory> getNavInfos() {
        return navInfos;
    }
}
