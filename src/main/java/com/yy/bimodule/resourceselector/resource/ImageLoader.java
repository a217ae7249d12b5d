package com.yy.bimodule.resourceselector.resource;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Draws the thumbnails of the resource selector; the host app gives its own (a class with a
 * public no-argument constructor).
 */
public interface ImageLoader {
    void displayImage(Context context, String path, SimpleDraweeView imageView);
}
