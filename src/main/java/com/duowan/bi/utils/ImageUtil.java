/*
 * Detects GIF files by their first four bytes and makes gray PNG thumbnails of pictures.
 * saveGrayscaleThumbnail runs writeGrayscale on a new thread and hands its boolean result to the
 * Callback through a Handler bound to the main looper. writeGrayscale first reads only the
 * picture's size to pick a power-of-two sample size, then decodes, desaturates and saves.
 */
package com.duowan.bi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Picture helpers.
 */
public class ImageUtil {
    /**
     * Longest side the decode aims for; the sample size doubles until the larger side divided by
     * it fits.
     */
    private static final int THUMBNAIL_SIDE = 512;

    public interface Callback {
        void onSuccess();

        void onFail();
    }

    /**
     * Whether the file starts with a GIF header.
     */
    public static boolean isGifFile(String path) {
        byte[] header = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than four bytes is not a GIF, and any failure to open or read it also
            // gives false.
            return in.read(header) == 4 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8';
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes a gray PNG thumbnail (at most THUMBNAIL_SIDE pixels a side) of the picture, off the
     * main thread; the callback hears on the main thread.
     */
    public static void saveGrayscaleThumbnail(final String srcPath, final String destPath, final Callback callback) {
        // Bound to the main looper, so the posted result runs on the main thread whichever thread
        // called this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = writeGrayscale(srcPath, destPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess();
                        } else {
                            callback.onFail();
                        }
                    }
                });
            }
        }, "gray-thumbnail").start();
    }

    private static boolean writeGrayscale(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled, with no pixels. If the file can't be decoded
        // they stay -1, the loop ends at sample 1 and the full decode below returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // For 3000x2000, 3000/4=750 still exceeds 512 but 3000/8=375 does not, so sample is 8 and
        // the decode is about 375x250.
        while (Math.max(options.outWidth, options.outHeight) / sample > THUMBNAIL_SIDE) {
            sample *= 2;
        }
        // New options turn inJustDecodeBounds off, so this decode loads the pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(srcPath, options);
        if (source == null) {
            return false;
        }
        Bitmap gray = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns every color gray; drawing through this filter onto a same-size
        // ARGB_8888 bitmap makes the gray copy.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(source, 0, 0, paint);
        // Whatever BitmapLoader.save returns is the flag the callback reports.
        return BitmapLoader.save(gray, destPath, 100, Bitmap.CompressFormat.PNG);
    }
}
