/*
 * A Glide size callback that, once the target size is known, passes uri and the stored options to
 * loader.loadImage with resize options for that size. The caller must fill in every field before
 * the callback fires.
 */
package com.yy.imageloader;

import android.net.Uri;

import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.yy.mobile.util.log.MLog;

class LoadImageSizeCallback implements SizeReadyCallback {

    Uri uri;

    DraweeView view;

    boolean isLocalFile;

    boolean autoPlay;

    FrescoLoader loader;

    ImageDecodeOptions decodeOptions;

    @Override
    public void onSizeReady(int width, int height) {
        MLog.debug("FrescoLoader", "loadImage onSizeReady w:%d h:%d", width, height);
        // Example: a reported size of 300×300 makes Fresco decode the image at about 300×300,
        // which keeps memory use close to the view size.
        ResizeOptions resizeOptions = ResizeOptions.forDimensions(width, height);
        loader.loadImage(view, uri, resizeOptions, isLocalFile, autoPlay, decodeOptions);
    }
}
