// Replacement for the YY mobile image config (not served), written from its callers.
package com.yy.mobile.image;

import android.graphics.Bitmap;

/** How large and in which pixel format a picture is decoded. */
public class ImageConfig {
    /** The longest side a decoded picture may have; Full keeps the picture's own size. */
    public enum ImagePrecision {
        Full(0), Big(1920), Middle(1280), Small(640);

        final int maxSide;

        ImagePrecision(int maxSide) {
            this.maxSide = maxSide;
        }
    }

    public enum ImageTransparency {
        ARGB_8888(Bitmap.Config.ARGB_8888), RGB_565(Bitmap.Config.RGB_565);

        final Bitmap.Config bitmapConfig;

        ImageTransparency(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
        }
    }

    private final ImagePrecision precision;
    private final ImageTransparency transparency;

    public ImageConfig(ImagePrecision precision, ImageTransparency transparency) {
        this.precision = precision;
        this.transparency = transparency;
    }

    public static ImageConfig defaultImageConfig() {
        return new ImageConfig(ImagePrecision.Middle, ImageTransparency.ARGB_8888);
    }

    /** The longest side allowed in pixels; 0 for no limit. */
    public int getMaxSide() {
        return precision.maxSide;
    }

    public Bitmap.Config getBitmapConfig() {
        return transparency.bitmapConfig;
    }
}
