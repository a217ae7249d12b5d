/*
 * Shared instance that turns a user id into a PNG cached in the app cache folder, one file per id,
 * and registers it as an effect on the given filter session for a time span starting at 0. The
 * picture is drawn only when its file is missing, so later calls for the same id reuse it. A
 * failed write deletes the partial file, so the next call draws it again.
 */
package com.bi.minivideo.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Puts the user's watermark ("biugo" and the user id) on a video: a picture drawn once per id,
 * placed as an effect in the bottom right corner for the whole video.
 */
public class WatermarkFilterHelper {
    private static final WatermarkFilterHelper INSTANCE = new WatermarkFilterHelper();

    public static WatermarkFilterHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the effect id, or -1 when the picture could not be made.
     */
    public int addWatermark(VideoFilterWrapper session, Context context, String biugoId, int durationMs) {
        // The id is part of the file name, which keeps one cached picture per id.
        File image = new File(context.getCacheDir(), "watermark" + File.separator + "watermark_" + biugoId + ".png");
        if (!image.exists() && !drawWatermark(image, biugoId)) {
            return -1;
        }
        int effectId = session.createEffect();
        session.setEffectPathAt(image.getAbsolutePath(), effectId, 0.82f, 0.92f, 0f, 1f, true);
        session.setEffectTime(0, durationMs, 0, effectId);
        return effectId;
    }

    private boolean drawWatermark(File image, String biugoId) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(28);
        paint.setShadowLayer(2, 1, 1, 0x80000000);
        String title = "biugo";
        String id = "ID: " + biugoId;
        int width = (int) Math.ceil(Math.max(paint.measureText(title), paint.measureText(id))) + 8;
        // A height of 72 holds two lines of 28 px text with baselines at 30 and 64. The max keeps
        // the width above 0, as createBitmap requires.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), 72, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(title, 4, 30, paint);
        canvas.drawText(id, 4, 64, paint);
        // The watermark folder may not exist on first use. The mkdirs result is not checked; a
        // failure appears as an IOException from the stream below.
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (!written) {
                image.delete();
            }
            return written;
        } catch (IOException e) {
            MLog.error("WatermarkFilterHelper", "draw watermark failed: " + e);
            image.delete();
            return false;
        } finally {
            // Runs on every path, after compress has finished reading the bitmap.
            bitmap.recycle();
        }
    }
}
