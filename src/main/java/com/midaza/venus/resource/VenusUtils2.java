/*
 * Wraps CPU image-analysis calls of the Venus library so that each runs as one create, apply and
 * destroy cycle on a single frame and returns a Bitmap, a filled face array or a
 * VenusService.VenusRes. Every wrapper creates a native handle from the given file paths, logs it,
 * applies the model to the caller's width by height frame bytes, and destroys the handle in a
 * finally block, so no handle outlives the call. Segmentation results pass through maskToBitmap to
 * become opaque grey images. applyBrightnessMask, thresholdMask and cutOut then turn such greys
 * into alpha or colour and erase them from an original image.
 */
package com.midaza.venus.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.bralevex.Venus;
import com.bralevex.vfly.VenusService;

import org.jetbrains.annotations.NotNull;

import tv.athena.klog.api.KLog;

public class VenusUtils2 {

    /**
     * Writes the handle number at error level under the tag VenusUtils; every wrapper calls it
     * right after creation, so successive handle values appear in the log.
     */
    private static void logVenusId(int venusId) {
        KLog.error("VenusUtils", "venusId=%d, 如果没有持续增长，则表示没有内存泄露问题", venusId);
    }

    /**
     * A handle at or below zero counts as a creation failure and throws before the try, so nothing
     * is destroyed in that case. After creation, a non-zero apply result or a missing data array
     * gives null. Success gives the grey mask from maskToBitmap at the size the library reports,
     * which need not equal width by height.
     */
    public static Bitmap clothesSegmentation(
            String[] file, int width, int height, byte[] frameData) throws Exception {
        int venusId = Venus.createClothesSegmentCpu(file);
        if (venusId <= 0) {
            KLog.error("VenusUtils", "createClothesSegmentCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);
        try {
            Venus.VN_ImageData venusImageData = new Venus.VN_ImageData();
            int ret = Venus.applyClothesSegmentCpu(venusId, 5, 0L, width, height, frameData, venusImageData, 0);
            if (ret == 0) {
                byte[] maskData = venusImageData.data;
                if (maskData == null) {
                    KLog.error("VenusUtils", "applyClothesSegmentCpu failed. maskData is null");
                    return null;
                }
                return maskToBitmap(maskData, venusImageData.width, venusImageData.height);
            } else {
                KLog.error("VenusUtils", "applyClothesSegmentCpu failed.");
                return null;
            }
        } finally {
            // Runs on every exit once the handle exists, including the null returns and any
            // exception thrown by maskToBitmap.
            Venus.destroyClothesSegmentCpu(venusId);
        }
    }

    /**
     * Follows the same cycle as clothesSegmentation, but decodes the result as 24-bit RGB and
     * rescales it to the requested width and height, so the returned image matches the input size.
     */
    public static Bitmap comicStyle(
            String[] file, int width, int height, byte[] frameData) throws Exception {
        int venusId = Venus.createComicCpu(file);
        if (venusId <= 0) {
            KLog.error("VenusUtils", "createComicCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);
        Bitmap output = null;
        try {
            Venus.VN_ImageData venusImageData = new Venus.VN_ImageData();
            int ret = Venus.applyComicCpu2(venusId, 5, 0, width, height, frameData, venusImageData, false, 0);
            if (ret == 0) {
                byte[] maskData = venusImageData.data;
                if (maskData == null) {
                    KLog.error("VenusUtils", "applyComicCpu2 failed. maskData is null");
                    return null;
                }
                final Bitmap bmpResult = ByteImageDecoderKt.decodeRgb24(maskData, venusImageData.width, venusImageData.height);
                output = Bitmap.createScaledBitmap(bmpResult, width, height, false);
                // createScaledBitmap can return the source itself when no scaling is needed, so
                // the intermediate is recycled only when a separate copy was made and the returned
                // bitmap is never recycled.
                if (bmpResult != output && !bmpResult.isRecycled()) {
                    bmpResult.recycle();
                }
            } else {
                KLog.error("VenusUtils", "applyComicCpu2 failed.");
                return null;
            }
        } finally {
            Venus.destroyComic(venusId);
        }
        // Reached only on success, because both failure branches return null from inside the try.
        return output;
    }

    /**
     * Same creation rule, null returns and mask conversion as clothesSegmentation, using the hair
     * model and its own destroy call.
     */
    public static Bitmap hairSegmentation(
            String[] file, int width, int height, byte[] frameData) throws Exception {
        int venusId = Venus.createHairSegmentCpu(file);
        if (venusId <= 0) {
            KLog.error("VenusUtils", "createHairSegmentCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);
        try {
            Venus.VN_ImageData venusImageData = new Venus.VN_ImageData();
            int ret = Venus.applyHairSegmentCpu(venusId, 5, 0L, width, height, frameData, venusImageData, 0);
            if (ret == 0) {
                byte[] maskData = venusImageData.data;
                if (maskData == null) {
                    KLog.error("VenusUtils", "applyHairSegmentCpu failed. maskData is null");
                    return null;
                }
                return maskToBitmap(maskData, venusImageData.width, venusImageData.height);
            } else {
                KLog.error("VenusUtils", "applyHairSegmentCpu failed.");
                return null;
            }
        } finally {
            Venus.destroyHairSegmentCpu(venusId);
        }
    }

    /**
     * Same creation rule, null returns and mask conversion as clothesSegmentation, using the head
     * model.
     */
    public static Bitmap headSegmentation(
            String[] file, int width, int height, byte[] frameData) throws Exception {
        int venusId = Venus.createHeadSegmentCpu(file);
        if (venusId <= 0) {
            KLog.error("VenusUtils", "createHeadSegmentCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);
        try {
            Venus.VN_ImageData venusImageData = new Venus.VN_ImageData();
            int ret = Venus.applyHeadSegmentCpu(venusId, 5, 0L, width, height, frameData, venusImageData, 0);
            if (ret == 0) {
                byte[] maskData = venusImageData.data;
                if (maskData == null) {
                    KLog.error("VenusUtils", "applyHeadSegmentCpu failed. maskData is null");
                    return null;
                }
                return maskToBitmap(maskData, venusImageData.width, venusImageData.height);
            } else {
                KLog.error("VenusUtils", "applyHeadSegmentCpu failed.");
                return null;
            }
        } finally {
            Venus.destroyHeadSegmentCpu(venusId);
        }
    }

    /**
     * Unlike most other segmenters, only a handle of exactly -1 aborts creation; zero or other
     * negative handles go on to apply and are still destroyed in the finally block.
     */
    public static Bitmap segmentationV2(
            String[] file, int width, int height, byte[] frameData) throws Exception {
        int venusId = Venus.createSegmentV2Cpu(file);
        if (venusId == (-1)) {
            KLog.error("VenusUtils", "createSegmentV2Cpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);
        try {
            Venus.VN_ImageData venusImageData = new Venus.VN_ImageData();
            int ret = Venus.applySegmentV2Cpu(venusId, 5, 0L, width, height, frameData, venusImageData, 0);
            if (ret == 0) {
                byte[] maskData = venusImageData.data;
                if (maskData == null) {
                    KLog.error("VenusUtils", "applySegmentV2Cpu failed. maskData is null");
                    return null;
                }
                return maskToBitmap(maskData, venusImageData.width, venusImageData.height);
            } else {
                KLog.error("VenusUtils", "applySegmentV2Cpu failed.");
                return null;
            }
        } finally {
            Venus.destroySegmentV2Cpu(venusId);
        }
    }

    /**
     * Same creation rule, null returns and mask conversion as clothesSegmentation, using the sky
     * model.
     */
    public static Bitmap skySegmentation(
            String[] file, int width, int height, byte[] frameData) throws Exception {
        int venusId = Venus.createSkySegmentCpu(file);
        if (venusId <= 0) {
            KLog.error("VenusUtils", "createSkySegmentCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);
        try {
            Venus.VN_ImageData venusImageData = new Venus.VN_ImageData();
            int ret = Venus.applySkySegmentCpu(venusId, 5, 0L, width, height, frameData, venusImageData, 0);
            if (ret == 0) {
                byte[] maskData = venusImageData.data;
                if (maskData == null) {
                    KLog.error("VenusUtils", "applySkySegmentCpu failed. maskData is null");
                    return null;
                }
                return maskToBitmap(maskData, venusImageData.width, venusImageData.height);
            } else {
                KLog.error("VenusUtils", "applySkySegmentCpu failed.");
                return null;
            }
        } finally {
            Venus.destroySkySegmentCpu(venusId);
        }
    }

    /**
     * Expects one byte per pixel in row-major order and at least width times height bytes; fewer
     * bytes make the index throw ArrayIndexOutOfBoundsException. Each byte becomes an opaque pixel
     * with equal red, green and blue.
     */
    public static Bitmap maskToBitmap(byte[] maskData, int width, int height) {
        Bitmap mMaskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int value = maskData[width * i + j];
                // Java bytes are signed, so values above 127 arrive negative; adding 256 restores
                // the 0 to 255 range, so byte -1 becomes 255 (white) and -128 becomes 128.
                if (value < 0) {
                    value += 256;
                }
                int red = (value);
                int green = (value);
                int blue = (value);
                mMaskBitmap.setPixel(j, i, Color.argb(255, red, green, blue));
            }
        }
        return mMaskBitmap;
    }

    /**
     * Sets faceCount to zero before creating the handle, so the caller's array reports no faces if
     * creation or apply throws. faceData is passed to applyFaceCpu2 and then to processFaceResult
     * and is the only output.
     */
    public static void detectFaces(
            String[] file, Venus.VN_FaceFrameDataArr faceData, int width, int height, byte[] frameData) {
        faceData.faceCount = 0;
        int venusId = Venus.createFaceCpu(file, 1);
        try {
            logVenusId(venusId);
            Venus.applyFaceCpu2(venusId, 10, 0, width, height, frameData, faceData);
            Venus.processFaceResult(faceData, false, 1);
        } finally {
            Venus.destroyFaceCpu(venusId);
        }
    }

    /**
     * Uses the same creation rule as segmentationV2, where only -1 aborts. Otherwise it returns a
     * grey mask or null, as clothesSegmentation does.
     */
    public static Bitmap animalSegmentation(
            String[] file, int width, int height, byte[] frameData) throws Exception {
        int venusId = Venus.createAnimalSegmentCpu(file);
        if (venusId == (-1)) {
            KLog.error("VenusUtils", "createAnimalSegmentCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);
        try {
            Venus.VN_ImageData venusImageData = new Venus.VN_ImageData();
            int ret = Venus.applyAnimalSegmentCpu(venusId, 5, 0L, width, height, frameData, venusImageData, false, 0);
            if (ret == 0) {
                byte[] maskData = venusImageData.data;
                if (maskData == null) {
                    KLog.error("VenusUtils", "applyAnimalSegmentCpu failed. maskData is null");
                    return null;
                }
                return maskToBitmap(maskData, venusImageData.width, venusImageData.height);
            } else {
                KLog.error("VenusUtils", "applyAnimalSegmentCpu failed.");
                return null;
            }
        } finally {
            Venus.destroyAnimalSegmentCpu(venusId);
        }
    }

    /**
     * Reports outcomes as VenusRes codes rather than null: -3 when apply returns non-zero, -5 when
     * it yields no data, -6 when anything inside the try throws, and 0 with the image rescaled to
     * width by height on success. A creation failure still throws, since that check sits before
     * the try.
     */
    public static VenusService.VenusRes cartoonize(
            Venus.VN_FaceFrameDataArr faceData, String[] file, int width, int height, byte[] frameData) throws Exception {
        int venusId = Venus.createCartoonCpu(file);
        if (venusId <= 0) {
            KLog.error("VenusUtils", "createCartoonCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);
        try {
            Venus.VN_ImageData venusImageData = new Venus.VN_ImageData();
            int ret = Venus.applyCartoonCpu2(venusId, 5, 0, width, height, frameData, faceData, venusImageData, false, 0);
            if (ret != 0) {
                KLog.error("VenusUtils", "getCartoonBitmap: failed to apply comic");
                return new VenusService.VenusRes(-3, "failed to generate cartoon picture.");
            } else {
                if (venusImageData.data == null) {
                    KLog.error("VenusUtils", "applyComicCpu2 failed. maskData is null");
                    return new VenusService.VenusRes(-5, "failed to get result");
                } else {
                    // Decoded as 32-bit ARGB rather than the 24-bit RGB used by comicStyle; the
                    // scaling and recycling rules match comicStyle.
                    Bitmap bmpResult = ByteImageDecoderKt.decodeArgb32(venusImageData.data, venusImageData.width, venusImageData.height);
                    Bitmap output = Bitmap.createScaledBitmap(bmpResult, width, height, false);
                    if (bmpResult != output && !bmpResult.isRecycled()) {
                        bmpResult.recycle();
                    }
                    return new VenusService.VenusRes(0, "success", output);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            KLog.error("VenusUtils", "getCartoonBitmap", e, new Object[0]);
            return new VenusService.VenusRes(-6, "unknown exception");
        } finally {
            Venus.destroyCartoon(venusId);
        }
    }

    /**
     * Rewrites the bitmap in place, so it must be mutable or setPixels throws. Each pixel becomes
     * black, and its alpha becomes the old alpha bitwise-ANDed with 255 minus its grey level.
     */
    public static void applyBrightnessMask(Bitmap input) {
        int width = input.getWidth();
        int height = input.getHeight();
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int value = pixels[i];
            int r = (value >> 16) & 0xff;
            int g = (value >> 8) & 0xff;
            int b = value & 0xff;
            // keep only alpha bits, masked by the inverted grey level
            value = value & (~0xffffff) & (((255 - (((r + g + b) / 3)))) << 24);
            pixels[i] = value;
        }

        input.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Replaces each pixel in place and ignores its own alpha: a grey level strictly above alpha
     * gives color, and anything else gives fully transparent 0. With alpha 128, grey 129 becomes
     * color and grey 128 becomes 0.
     */
    public static void thresholdMask(Bitmap input, int alpha, int color) {
        int width = input.getWidth();
        int height = input.getHeight();
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int value = pixels[i];
            int r = (value >> 16) & 0xff;
            int g = (value >> 8) & 0xff;
            int b = value & 0xff;
            int grey = (r + g + b) / 3;
            if (grey > alpha) {
                pixels[i] = color;
            } else {
                pixels[i] = 0;
            }
        }
        input.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Returns a new ARGB copy of origin with the mask's alpha removed, and the mask is stretched
     * over the whole origin. DST_OUT uses only the mask's alpha, so an opaque grey mask from
     * maskToBitmap would erase everything. After applyBrightnessMask, white mask pixels (alpha 0)
     * keep the origin and black ones (alpha 255) remove it.
     */
    @NotNull
    public static Bitmap cutOut(Bitmap origin, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(result);
        // The origin is drawn first in the default mode so that it becomes the destination the
        // DST_OUT pass reduces.
        canvas.drawBitmap(origin, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        final Rect src = new Rect(0, 0, mask.getWidth(), mask.getHeight());
        final Rect dst = new Rect(0, 0, result.getWidth(), result.getHeight());
        canvas.drawBitmap(mask, src, dst, paint);
        return result;
    }
}
