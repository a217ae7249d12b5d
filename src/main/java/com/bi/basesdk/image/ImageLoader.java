package com.bi.basesdk.image;

import android.content.Context;
import android.widget.ImageView;

import com.bi.minivideo.main.camera.record.clip.ClipBitmapCallback;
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

    /**
     * Decodes the picture at path (for a video file, its frame at timeMs) for the frame cell index
     * of a clip strip.
     */
    public static void loadImage(Context context, String path, int timeMs, int index, ClipBitmapCallback callback) {
        Glide.with(context).asBitmap().load(path).frame(timeMs * 1000L).into(callback);
    }
}
