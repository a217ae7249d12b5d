/*
 * RxJava mapping step that writes each incoming Bitmap to the fixed path as a PNG and then emits
 * that path.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import android.graphics.Bitmap;

import com.bi.basesdk.util.BitmapUtil;

import io.reactivex.functions.Function;

public final class BitmapSaveFunction implements Function {
    private final String path;

    public BitmapSaveFunction(String path) {
        this.path = path;
    }

    @Override
    public final Object apply(Object bitmap) throws Exception {
        String path = this.path;
        // Quality 100 has no effect here because PNG is lossless and ignores the quality setting.
        BitmapUtil.saveBitmap((Bitmap) bitmap, path, Bitmap.CompressFormat.PNG, 100);
        return path;
    }
}
