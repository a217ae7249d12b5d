package com.duowan.bi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Reads, turns, scales and writes pictures.
 */
public class BitmapLoader {
    private static final int MAX_SIDE = 1280;

    public static Bitmap load(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static boolean save(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        try (OutputStream os = new FileOutputStream(path)) {
            return bitmap.compress(format, quality, os);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The rotation (0, 90, 180 or 270) the camera wrote into the picture's EXIF data.
     */
    public static int getRotationAngle(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes the picture turned by angle degrees as JPEG.
     */
    public static boolean saveRotated(String srcPath, int angle, String destPath) {
        Bitmap bitmap = load(srcPath);
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return save(rotated, destPath, 90, Bitmap.CompressFormat.JPEG);
    }

    /**
     * The power of two that brings the picture's longer side to at most MAX_SIDE pixels.
     */
    public static int getSampleScale(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        while (Math.max(options.outWidth, options.outHeight) / scale > MAX_SIDE) {
            scale *= 2;
        }
        return scale;
    }

    /**
     * Writes the picture read at 1/scale of its size as JPEG.
     */
    public static boolean saveScaled(String srcPath, int scale, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, scale);
        return save(BitmapFactory.decodeFile(srcPath, options), destPath, 90, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Writes a smaller copy of the picture for upload; the path written, or null.
     */
    public static String compress(String srcPath, String destPath) {
        return ImageFileUtils.saveImage(srcPath, destPath);
    }
}
