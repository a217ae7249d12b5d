/*
 * Mutates the response's group list in place. If no group has type "Sticker", the list ends up
 * empty. For example, groups of types Frame, Sticker, Sticker become just the first Sticker group.
 */
package com.bi.minivideo.main.camera.edit.repo;

import com.bi.minivideo.main.camera.edit.sticker.data.StickerDataResponse;

import io.reactivex.functions.Function;

/**
 * 只保留第一个 "Sticker" 分组
 * 做个过滤
 */
public enum StickerFilter implements Function<StickerDataResponse, StickerDataResponse> {
    instance;
    @Override
    public StickerDataResponse apply(StickerDataResponse response) throws Exception {
        StickerDataResponse.StickerGroupInfo target = null;
        for (StickerDataResponse.StickerGroupInfo info : response.groups) {
            if (info.type.equals("Sticker")) {
                target = info;
                break;
            }
        }
        response.groups.clear();
        if (target != null) {
            response.groups.add(target);
        }
        return response;

    }
}
