/*
 * Handles the result of a cached sticker-data read. A null result falls back to a remote load;
 * otherwise the cached data is installed in the model and its listener is told, with source code
 * 2.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import com.bi.minivideo.main.camera.edit.sticker.data.StickerDataResponse;
import com.yy.mobile.util.log.MLog;

import io.reactivex.functions.Consumer;

class CacheLoadConsumer implements Consumer<StickerDataResponse> {
    StickerModel model;

    CacheLoadConsumer(StickerModel model) {
        this.model = model;
    }

    @Override
    public void accept(StickerDataResponse response) throws Exception {
        if (response == null) {  // 如果无缓存，则从网络端获取
            model.loadFromRemote();
            return;
        }
        // Stored before applying so the listener callback below reads the same response that was
        // just applied.
        model.stickerData = response;
        model.applyStickerData(response);
        MLog.debug("StickerModel", "loadFromCache:" + model.stickerData);
        if (null != model.dataBackListener) {
            model.dataBackListener.onDataBack(model.stickerData, 2);
        }
    }
}
