package com.duowan.bi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Pictures as files: read, and written smaller for upload.
 */
public class ImageFileUtils {
    private static final int MAX_SIDE = 1280;

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes a JPEG of the picture, at most MAX_SIDE pixels on its longer side, to destPath;
     * the path written, or null when the picture cannot be read or written.
     */
    public static String compressImage(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, decode);
        if (bitmap == null) {
            return null;
        }
        try (OutputStream os = new FileOutputStream(destPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
            return destPath;
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Writes the picture for upload: a gif as it is (copied), anything else compressed.
     */
    public static String saveImage(String srcPath, String destPath) {
        if (UrlStringUtils.isGif(srcPath)) {
            return FileUtils.copyFile(new File(srcPath), new File(destPath)) ? destPath : null;
        }
        return compressImage(srcPath, destPath);
    }
}
