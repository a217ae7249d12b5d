/*
 * Pairs each output format with the Bitmap compress format and the file extension used to write
 * it.
 */
package com.yy.bimodule.resourceselector.resource;

import android.graphics.Bitmap;

/**
 * The file formats a cut picture may be written in.
 */
public enum OutputFormats {
    JPEG(Bitmap.CompressFormat.JPEG, ".jpg"),
    PNG(Bitmap.CompressFormat.PNG, ".png"),
    WEBP(Bitmap.CompressFormat.WEBP, ".webp");

    public final Bitmap.CompressFormat compressFormat;
    /**
     * The extension includes the leading dot, so it is appended directly to a file name.
     */
    public final String extension;

    OutputFormats(Bitmap.CompressFormat compressFormat, String extension) {
        this.compressFormat = compressFormat;
        this.extension = extension;
    }

    /**
     * Turns an integer format code into a format.
     */
    public static class Mapper {
        // 1 JPEG, 2 PNG, 3 WEBP; any other JPEG
        public static OutputFormats fromType(int type) {
            switch (type) {
                case 2:
                    return PNG;
                case 3:
                    return WEBP;
                default:
                    return JPEG;
            }
        }
    }
}
