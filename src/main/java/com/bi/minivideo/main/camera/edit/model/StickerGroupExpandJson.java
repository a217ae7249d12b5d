package com.bi.minivideo.main.camera.edit.model;

/**
 * The extra settings of an effect panel tab: what kind of items it holds.
 */
public class StickerGroupExpandJson {

    public enum StickerType {
        /**
         * Pictures placed over the video.
         */
        STICKER,
        /**
         * Brushes drawn over the video.
         */
        GRAFFITI
    }

    public StickerType type;
}
