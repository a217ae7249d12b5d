package com.bi.minivideo.main.camera.record.clip;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives one frame of a clip strip, once it is decoded.
 */
public abstract class ClipBitmapCallback extends CustomTarget<Bitmap> {

    /**
     * @return true when the bitmap was taken over by the receiver
     */
    protected abstract boolean onBitmapReady(Bitmap bitmap);

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        onBitmapReady(resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
