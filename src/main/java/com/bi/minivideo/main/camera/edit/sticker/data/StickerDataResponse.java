package com.bi.minivideo.main.camera.edit.sticker.data;

import com.bi.minivideo.main.camera.edit.sticker.bean.StickerItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker list the server gives: its groups, each with its kind ("Sticker" for decals) and
 * stickers.
 */
public class StickerDataResponse {
    public int code;
    public String message;
    public List<StickerGroupInfo> groups = new ArrayList<>();

    public static class StickerGroupInfo {
        public int groupId;
        public String name;
        public String type = "";
        public List<StickerItemInfo> stickers = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "StickerDataResponse{code=" + code + ", groups=" + (groups == null ? 0 : groups.size()) + "}";
    }
}
