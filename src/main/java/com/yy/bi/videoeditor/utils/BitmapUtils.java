/*
 * Scales image files to a size bound and writes them as JPEG or PNG, reading only the header first
 * to learn size and type. When the source already fits and has the target format, its bytes are
 * copied unchanged; otherwise a target size is computed, Glide decodes at that size with caching
 * off, and FileUtils2.compressBitmap writes the result. The public scaleTo wrappers fix quality at
 * 98 and choose the format and whether ratio handling applies, while getCompressFormat and
 * getImageFormat map a file's MIME type to a compress format.
 */
package com.yy.bi.videoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import tv.athena.klog.api.KLog;
import tv.athena.util.common.ImageUtils;
import tv.athena.util.RuntimeInfo;

public class BitmapUtils {

    public static boolean scaleToJpeg(String sourcePath, String savePath, int maxSize, boolean keepRatio) {
        return scaleImage(Uri.fromFile(new File(sourcePath)), savePath, maxSize, keepRatio, Bitmap.CompressFormat.JPEG, 98);
    }

    public static boolean scaleToPng(String sourcePath, String savePath, int maxSize) {
        return scaleImage(Uri.fromFile(new File(sourcePath)), savePath, maxSize, false, Bitmap.CompressFormat.PNG, 98);
    }

    public static boolean scaleToJpeg(String sourcePath, String savePath, int maxSize) {
        return scaleImage(Uri.fromFile(new File(sourcePath)), savePath, maxSize, false, Bitmap.CompressFormat.JPEG, 98);
    }

    public static boolean scaleToPng(String sourcePath, String savePath, int maxSize, boolean keepRatio) {
        return scaleImage(Uri.fromFile(new File(sourcePath)), savePath, maxSize, keepRatio, Bitmap.CompressFormat.PNG, 98);
    }

    private static boolean scaleImage(Uri sourceUri, String savePath, int maxSize, boolean keepRatio, Bitmap.CompressFormat targetFormat, int quality) {
        InputStream input = null;
        BufferedOutputStream bos = null;
        try {
            input = new BufferedInputStream(RuntimeInfo.sAppContext.getContentResolver().openInputStream(sourceUri));
            // Marks the start so the stream can be rewound after the bounds-only decode and copied
            // whole on the pass-through paths.
            input.mark(Integer.MAX_VALUE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read: outWidth, outHeight and outMimeType are filled and no
            // pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            Bitmap.CompressFormat format = getCompressFormat(options.outMimeType);
            if (keepRatio) {
                // Pass-through needs both sides within maxSize, the same format, and one side a
                // multiple of 16; a null format from an unknown MIME type never matches.
                if (width <= maxSize && height <= maxSize && format == targetFormat && (width %16 == 0 || height % 16 == 0)) {
                    bos = new BufferedOutputStream(new FileOutputStream(savePath));
                    input.reset();
                    FileUtils2.copyStream(input, bos);
                    return true;
                }
                // Halving keeps the ratio roughly: 5000x3000 with maxSize 1280 becomes 2500x1500,
                // then 1250x750.
                while (width > maxSize || height > maxSize) {
                    width = width >> 1;
                    height = height >> 1;
                }
                float ratio = width * 1.0f / height;
                // For landscape or square, width is cut to a multiple of 16 and height recomputed:
                // 1250x750 gives 1248 and 748 (1248 / 1.667, truncated); portrait sizes keep their
                // halved values.
                if (width >= height) {
                    width = width - (width % 16);
                    height = (int) (width / ratio);
                }
                // maxSize now carries the target width handed to Glide below.
                maxSize = width;
            } else {
                if (width <= maxSize && format == targetFormat) {
                    bos = new BufferedOutputStream(new FileOutputStream(savePath));
                    input.reset();
                    FileUtils2.copyStream(input, bos);
                    return true;
                }
                // Height shrinks by width / maxSize, so 4000x3000 with maxSize 1000 targets
                // 1000x750; a narrower image in another format keeps its own size.
                if (width > maxSize) {
                    float ratio = width * 1.0f / maxSize;
                    height /= ratio;
                } else {
                    maxSize = width;
                }
            }
            // get() blocks until Glide finishes the decode; both caches are skipped so each call
            // decodes the source afresh.
            Bitmap bitmap = Glide.with(RuntimeInfo.sAppContext)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(sourceUri)
                    .submit(maxSize, height)
                    .get();
            boolean written = FileUtils2.compressBitmap(bitmap, savePath, targetFormat, quality);
            bitmap.recycle();
            return written;
        } catch (Exception e) {
            KLog.warn("VeBitmapUtils", "scaleImage failed, ", e);
        } finally {
            // Closing bos here also flushes the pass-through copy, which returned before this
            // point.
            FileUtils2.closeQuietly(input);
            FileUtils2.closeQuietly(bos);
        }
        return false;
    }

    public static Bitmap.CompressFormat getCompressFormat(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        // Matches on the MIME suffix, so "image/jpeg" gives JPEG while "image/gif" or an empty
        // type gives null.
        if (mimeType.endsWith("png")) {
            return Bitmap.CompressFormat.PNG;
        } else if (mimeType.endsWith("jpg") || mimeType.endsWith("jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        } else if (mimeType.endsWith("webp")) {
            return Bitmap.CompressFormat.WEBP;
        }
        return null;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
       return ImageUtils.scale(bitmap, width, height);
    }

    /**
     * Fills a new ARGB_8888 bitmap of the given size with one colour.
     */
    public static Bitmap createSolidBitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        return bitmap;
    }

    /**
     * Returns null for an unrecognised type but PNG when the file can't be opened or read.
     */
    public static Bitmap.CompressFormat getImageFormat(String sourcePath) {
        Uri sourceUri = Uri.fromFile(new File(sourcePath));
        InputStream input = null;
        try {
            input = new BufferedInputStream(RuntimeInfo.sAppContext.getContentResolver().openInputStream(sourceUri));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            return getCompressFormat(options.outMimeType);
        } catch (Exception e) {
            KLog.error("VeBitmapUtils", "getMimeType failed, ", e);
            return  Bitmap.CompressFormat.PNG;
        } finally {
            FileUtils2.closeQuietly(input);
        }
    }
}
