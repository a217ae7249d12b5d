// Replacement for the YY mobile image helper (not served), written from its callers.
package com.yy.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.yy.mobile.image.ImageConfig;
import com.yy.mobile.imageloader.ImageUtil;
import com.yy.mobile.util.log.MLog;

import java.io.IOException;

/** Image sizes, EXIF orientation, and pictures turned upright. */
public final class YYImageUtils {
    private static final String TAG = "YYImageUtils";

    private YYImageUtils() {
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        return options;
    }

    /** The picture's size as a rect at 0,0; empty when the file is no picture. */
    public static Rect decodeBmpSize(String path) {
        BitmapFactory.Options options = bounds(path);
        return new Rect(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /** Whether the file decodes as a picture. */
    public static boolean isImage(String path) {
        BitmapFactory.Options options = bounds(path);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** The clockwise rotation (0, 90, 180 or 270) the EXIF data asks for; 0 when there is none. */
    public static int getCameraPhotoOrientation(String path) {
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
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Decodes the picture within the config's size, turns it upright and writes it back over the
     * file: a PNG as PNG, anything else as JPEG of the quality given. When compress is false the file is rewritten only if it
     * needed turning or shrinking. False when the picture can't be read or written.
     */
    public static boolean fixPictureOrientation(String path, boolean compress, ImageConfig config, int quality) {
        BitmapFactory.Options options = bounds(path);
        boolean shrink = config.getMaxSide() > 0
                && Math.max(options.outWidth, options.outHeight) > config.getMaxSide();
        if (!compress && !shrink && getCameraPhotoOrientation(path) == 0) {
            return true;
        }
        Bitmap bitmap = ImageUtil.decodeSampledBitmapFile(path, config, true);
        if (bitmap == null) {
            MLog.warn(TAG, "can't decode %s", path);
            return false;
        }
        Bitmap.CompressFormat format = "image/png".equals(options.outMimeType)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        boolean saved = YYFileUtils.saveBitmap(bitmap, path, format, quality);
        bitmap.recycle();
        return saved;
    }
}
