package com.bi.minivideo.main.camera.edit.sticker;

import android.graphics.Bitmap;

import io.reactivex.functions.Function;

/**
 * Maps a Bitmap to the path it was saved under. Any input other than a Bitmap fails the cast.
 */
public final class BitmapSaveFunction implements Function {
    private final String path;

    public BitmapSaveFunction(String path) {
        this.path = path;
    }

    @Override
    public final Object apply(Object bitmap) throws Exception {
        String path = this.path;
        StickerEffectAddingFragment.saveBitmap(path, (Bitmap) bitmap);
        return path;
    }
}
