package com.bi.musicphotoalbum.util

/**
 * Exif data of a picked picture.
 */
object ExifUtils {

    /**
     * What the picture's Exif header says.
     */
    class ExifInfo {
        /**
         * Rotation in degrees (0, 90, 180, 270).
         */
        var degree = 0
    }
}
