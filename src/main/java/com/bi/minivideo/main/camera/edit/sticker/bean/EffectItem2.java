package com.bi.minivideo.main.camera.edit.sticker.bean;

/**
 * A sticker in the sticker panel: its server entry, group, whether it is chosen, and its package
 * (state 0 not downloaded, 1 downloading, 2 downloaded; path is the unpacked folder).
 */
public class EffectItem2 {
    public int id;
    public int groupId;
    public boolean selected;
    public int state;
    public String path;
    /** Download progress, 0..100. */
    public int progress;
    public String zipPath;
    public String unzipPath;
    private StickerItemInfo info;

    public void setInfo(StickerItemInfo info) {
        this.info = info;
    }

    public StickerItemInfo getEffectBean() {
        return info;
    }

    @Override
    public String toString() {
        return "EffectItem2{id=" + id + ", groupId=" + groupId + ", state=" + state + "}";
    }
}
