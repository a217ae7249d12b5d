/*
 * Reads the picture in two passes. The first pass gets only its size, which is used to pick a
 * power-of-two sample size. The second pass decodes with that sample size, and the result is then
 * scaled to fit the bounds.
 */
package com.yy.flowimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture no larger than the given size (sampled, then scaled down to fit).
 */
public class BitmapDecoder {

    /**
     * Returns null when the picture cannot be read.
     */
    public static Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight) {
        // With inJustDecodeBounds, only outWidth and outHeight are filled in and no pixels are
        // decoded. If decodeBitmap fails, they stay at 0 and the method returns null below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeBitmap(context, uri, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample size doubles while halving again would still leave either side at or above
        // its maximum. For example, 4000x3000 with a 1080x1080 maximum gives 2, so the decoded
        // size is about 2000x1500.
        while (width / (sampleSize * 2) >= maxWidth || height / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        // A fresh Options object is made so that inJustDecodeBounds from the first pass is not
        // carried over.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = decodeBitmap(context, uri, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, min(1080/2000, 1080/1500) is 0.54, so the bitmap is scaled to
        // 1080x810.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the same bitmap, so the source is recycled only when a
            // new one was made.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    private static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        // Each pass opens the uri again, because decoding uses up the stream. The stream is closed
        // when the try ends.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
