/*
 * Saves a Bitmap to a file, creating missing parent folders first.
 */
package com.bi.basesdk.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap files.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Writes bitmap to path in format at quality (0..100); false when it cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is not checked. If the folder still is missing, opening the stream
        // throws FileNotFoundException, an IOException, and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            // This runs after success and failure alike. out is still null when opening the file
            // threw.
            FileUtil2.close(out);
        }
    }
}
