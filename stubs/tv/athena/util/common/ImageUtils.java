// Replacement for the tv.athena image helper (not served), written from its callers.
package tv.athena.util.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** Whether the file decodes as an image (the platform reads its size; not every host names its type). */
    public static boolean isImage(String path) {
        return decodeBounds(path).outWidth > 0;
    }

    /** Width and height of the image file; zeros when it isn't one. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = decodeBounds(path);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** The bitmap scaled to the given size. */
    public static Bitmap scale(Bitmap bitmap, float width, float height) {
        return Bitmap.createScaledBitmap(bitmap, Math.round(width), Math.round(height), true);
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        return options;
    }
}
