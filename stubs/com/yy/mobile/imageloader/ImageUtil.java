// Replacement for the YY mobile image loader helper (not served), written from its callers.
package com.yy.mobile.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.yy.mobile.image.ImageConfig;
import com.yy.mobile.util.YYImageUtils;

public final class ImageUtil {
    private ImageUtil() {
    }

    /**
     * Decodes the picture no larger than the config allows (sampled, then scaled), in the config's
     * pixel format; turned upright by its EXIF orientation when fixOrientation is set. Null when
     * the file is no picture.
     */
    public static Bitmap decodeSampledBitmapFile(String path, ImageConfig config, boolean fixOrientation) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        int maxSide = config.getMaxSide();
        int sample = 1;
        while (maxSide > 0 && side / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config.getBitmapConfig();
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int decodedSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSide > 0 && decodedSide > maxSide) {
            float scale = (float) maxSide / decodedSide;
            matrix.postScale(scale, scale);
        }
        int degree = fixOrientation ? YYImageUtils.getCameraPhotoOrientation(path) : 0;
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
