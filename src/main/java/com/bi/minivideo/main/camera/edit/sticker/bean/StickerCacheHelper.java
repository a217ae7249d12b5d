package com.bi.minivideo.main.camera.edit.sticker.bean;

import com.bi.basesdk.data.DataCache;
import com.bi.minivideo.main.camera.edit.sticker.data.StickerDataResponse;
import com.bi.minivideo.main.camera.record.game.data.GameStorage;

/**
 * Keeps the last sticker list and tells which stickers are already unpacked on the device.
 */
public final class StickerCacheHelper {

    private StickerCacheHelper() {
    }

    public static void saveToCache(StickerDataResponse response, String cacheKey) {
        DataCache.getInstance().put(cacheKey, response, true);
    }

    /**
     * Marks the item downloaded (state 2) when its package was unpacked completely before.
     */
    public static void updateDownloadState(EffectItem2 item, StickerItemInfo info) {
        if (info == null || info.md5 == null) {
            return;
        }
        if (GameStorage.hasUnzipFileCount(info.md5)
                && GameStorage.getUnzipFileCount(info.md5) == GameStorage.getFileCount(GameStorage.getUnzipPath(info.md5))) {
            item.state = 2;
        }
    }
}
