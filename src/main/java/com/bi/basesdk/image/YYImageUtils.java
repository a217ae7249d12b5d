package com.bi.basesdk.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads a url into a view (with Glide), showing placeholder until it is there or if it fails.
 */
public final class YYImageUtils {

    private YYImageUtils() {
    }

    public static void loadImage(String url, ImageView imageView, int placeholder) {
        Glide.with(imageView).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }
}
