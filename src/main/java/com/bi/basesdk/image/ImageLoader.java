package com.bi.basesdk.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a local picture or a url into a view (with Glide).
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void loadImage(String path, ImageView imageView) {
        Glide.with(imageView).load(path).into(imageView);
    }
}
