package com.bi.minivideo.main.camera.edit.sticker.bean;

/**
 * A sticker of the sticker list the server gives: its package (url, md5) and thumbnail.
 */
public class StickerItemInfo {
    public int id;
    public String name;
    public String thumb;
    public String url;
    public String md5;
}
