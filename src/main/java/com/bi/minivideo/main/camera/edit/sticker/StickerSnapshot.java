package com.bi.minivideo.main.camera.edit.sticker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker as it is burnt into the exported video: its frames (one file for a still sticker),
 * the time each frame shows (ms), and where it sits on the picture.
 */
public class StickerSnapshot {

    /**
     * Where a sticker sits: its centre from the picture's centre (-1..1, y up), its width as a
     * share of the picture's and its turn (degrees).
     */
    public static class Placement {
        public float x;
        public float y;
        public float scale = 1f;
        public float angle;
    }

    public final List<File> files = new ArrayList<>();
    public Placement placement = new Placement();
    public int frameDelay;
}
