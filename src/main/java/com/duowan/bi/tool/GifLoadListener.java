package com.duowan.bi.tool;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * GIF viewer: once the GIF is decoded its size is known, and the view is fitted to the screen.
 */
class GifLoadListener extends BaseControllerListener<ImageInfo> {
    private final GifImageViewerActivity activity;

    GifLoadListener(GifImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        if (imageInfo == null || activity.isFinishing()) {
            return;
        }
        activity.imageWidth = imageInfo.getWidth();
        activity.imageHeight = imageInfo.getHeight();
        activity.updateViewSize();
        if (animatable != null) {
            animatable.start();
        }
    }
}
