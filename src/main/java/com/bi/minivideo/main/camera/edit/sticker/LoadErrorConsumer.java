/*
 * Treats any error from the cached sticker-data read as a miss and falls back to loading from the
 * network.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import io.reactivex.functions.Consumer;

class LoadErrorConsumer implements Consumer<Throwable> {
    StickerModel model;

    LoadErrorConsumer(StickerModel model) {
        this.model = model;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        model.loadFromRemote();
    }
}
