// Replacement for the maker's GIF helpers (com.duowan.gifutil, not in the tree), written from its callers: one decoded GIF frame and how long it shows.
package com.duowan.gifutil;

import android.graphics.Bitmap;

public class GifFrame {
    public Bitmap image;
    /** Milliseconds. */
    public int delay;

    public GifFrame(Bitmap image, int delay) {
        this.image = image;
        this.delay = delay;
    }
}
