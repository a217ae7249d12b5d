/*
 * Sticker drawable that carries a data object and the image files it was built from. It shows
 * either one static bitmap or a multi-frame animation with a given frame delay.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.bi.minivideo.main.camera.edit.stickerdata.TextStickerData;
import com.bi.minivideo.widget.sticker.BaseStickerDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerDrawable<T> extends BaseStickerDrawable {
    private List<File> files = new ArrayList<>();
    private T data;
    /**
     * Only the multi-frame constructor overrides this; single-image stickers keep 100.
     */
    private int frameDelay = 100; // 播放间隔100ms

    public StickerDrawable(File file, T data) {
        super(new BitmapDrawable(file.getAbsolutePath()));
        this.data = data;
        this.files.add(file);
    }

    public void setImageFile(@NonNull File file) {
        // Swaps the shown bitmap and resets the file list to just this file, leaving data and
        // frame delay unchanged.
        this.setDrawable(new BitmapDrawable(file.getAbsolutePath()));
        this.files.clear();
        this.files.add(file);
    }

    @Override
    public boolean isTextSticker() {
        return data instanceof TextStickerData;
    }

    public List<File> getFiles() {
        // Returns the live list, so changes made by callers affect this drawable.
        return files;
    }

    public T getData() {
        return data;
    }

    public int getFrameDelay() {
        return frameDelay;
    }

    public StickerDrawable(List<File> files, int frameDuration, T data, int sampleSize) {
        super(new SampledFrameDrawable(files, frameDuration, sampleSize));
        this.data = data;
        this.files.addAll(files);
        this.frameDelay = frameDuration;
    }
}
