package com.bi.minivideo.main.camera.record.game.data;

/**
 * The extra settings of one expression: its guide and the device class it needs.
 */
public class ItemExpandJson {
    public GuideForGame guide;
    public String dependOnDevice;
}
