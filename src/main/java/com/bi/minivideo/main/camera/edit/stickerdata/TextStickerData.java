package com.bi.minivideo.main.camera.edit.stickerdata;

import java.io.File;

/**
 * A text sticker: the text and the picture it was drawn into.
 */
public class TextStickerData {
    public String text;
    public File bitmap;
}
