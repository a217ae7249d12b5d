/*
 * Pairs the id of a sticker list group with the group entry that the server sent for it, and each
 * is set through its own setter.
 */
package com.bi.minivideo.main.camera.edit.sticker.bean;

import com.bi.minivideo.main.camera.edit.sticker.data.StickerDataResponse;

/**
 * A group (tab) of the sticker list.
 */
public class StickerGroup {
    private int groupId;
    private StickerDataResponse.StickerGroupInfo info;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setInfo(StickerDataResponse.StickerGroupInfo info) {
        this.info = info;
    }
}
