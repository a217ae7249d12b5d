package com.bi.minivideo.main.camera.record.game.data;

/**
 * One picture of a game's guide, with its caption.
 */
public class GuideImage {
    public String url;
    public String text;
}
