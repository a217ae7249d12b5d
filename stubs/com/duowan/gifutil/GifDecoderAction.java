// Replacement for the maker's GIF helpers (com.duowan.gifutil, not in the tree), written from its callers: told of the decoding progress.
package com.duowan.gifutil;

public interface GifDecoderAction {
    /** After each frame with its index, and once at the end with frameIndex -1 (parseStatus false on a bad file). */
    void parseOk(boolean parseStatus, int frameIndex);
}
