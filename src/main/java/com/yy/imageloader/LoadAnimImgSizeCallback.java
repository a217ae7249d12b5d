/*
 * A Glide size callback that, once the target size is known, asks loader to load uri as a rounded
 * animated image, decoded at that size. The caller must fill in every field before the callback
 * fires.
 */
package com.yy.imageloader;

import android.net.Uri;

import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.yy.mobile.util.log.MLog;

class LoadAnimImgSizeCallback implements SizeReadyCallback {

    Uri uri;
    int overlayColor;
    int cornerRadius;
    boolean isLocalFile;

    DraweeView view;
    FrescoLoader loader;

    @Override
    public void onSizeReady(int width, int height) {
        MLog.debug("FrescoLoader", "loadAnimImgAsRound onSizeReady w:%d h:%d", width, height);
        // Example: a 200×100 target decodes the image at about 200×100 instead of its full size.
        ResizeOptions resizeOptions = ResizeOptions.forDimensions(width, height);
        loader.loadAnimImgAsRound(view, uri, overlayColor, cornerRadius, resizeOptions, isLocalFile);
    }
}
