package com.bi.minivideo.utils;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;

/**
 * Shows a picture (a url, a file or a drawable) in an image view.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The placeholder shows while the picture loads and when it cannot be loaded.
     */
    public static void loadImage(ImageView imageView, String url, @DrawableRes int placeholder) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void loadImage(ImageView imageView, @DrawableRes int resId) {
        Glide.with(imageView).load(resId).into(imageView);
    }
}
