package com.duowan.bi.ebevent;

/**
 * A sticker to add to the mixed image, from a url or else a drawable resource.
 */
public class StickerAddEvent {
    public final String url;
    public final int resId;
    public final int width;
    public final int height;

    public StickerAddEvent(String url, int resId, int width, int height) {
        this.url = url;
        this.resId = resId;
        this.width = width;
        this.height = height;
    }
}
