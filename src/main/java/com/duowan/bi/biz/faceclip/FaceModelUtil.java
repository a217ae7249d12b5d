package com.duowan.bi.biz.faceclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the face model picture (the outline laid over the crop) to a file the crop screen can
 * read. Both calls run off the main thread and throw on failure.
 */
public final class FaceModelUtil {

    private FaceModelUtil() {
    }

    /**
     * Decodes a drawable at its full size, without density scaling, so its width is the width of
     * the file written from it.
     */
    public static Bitmap decodeResource(Context context, int resId) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap == null) {
            throw new IOException("cannot decode resource " + resId);
        }
        return bitmap;
    }

    /**
     * Saves as PNG, which keeps the model's transparency.
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + path);
            }
        } finally {
            out.close();
        }
    }
}
