package com.yy.bi.videoeditor.utils;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Reads how far a photo must be turned to show upright, from its EXIF orientation.
 */
public class ImageRotationUtil {

    /**
     * 0, 90, 180 or 270; 0 when the file has no readable orientation.
     */
    public static int getRotationDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
