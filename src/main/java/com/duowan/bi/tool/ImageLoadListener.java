/*
 * Handles two loader events: a failed load shows a toast unless the viewer is finishing, and a
 * completed load makes the target view visible. Every other event keeps the
 * SimpleImageLoadingListener default.
 */
package com.duowan.bi.tool;

import android.graphics.Bitmap;
import android.view.View;

import com.duowan.bi.view.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Picture viewer: a picture from the net that cannot be loaded is pointed out.
 */
class ImageLoadListener extends SimpleImageLoadingListener {
    private final ImageViewerActivity activity;

    ImageLoadListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (!activity.isFinishing()) {
            ToastUtil.show("图片加载失败");
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The loader may report without a view, hence the null check.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
