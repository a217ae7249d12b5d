package com.midaza.venus.resource;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * The pixels of a bitmap as the Venus engine takes them: RGBA bytes (format 5) for segmentation
 * and styles, RGB bytes (format 10) for face detection.
 */
public class BitmapPixelUtils {

    public static byte[] getBitmapData(Bitmap bitmap) {
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(argb.getWidth() * argb.getHeight() * 4);
        argb.copyPixelsToBuffer(buffer);
        if (argb != bitmap) {
            argb.recycle();
        }
        return buffer.array();
    }

    public static byte[] getDetectData(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        return rgb;
    }
}
