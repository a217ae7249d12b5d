/*
 * Helpers for video geometry and thumbnails: fitRect computes a centred crop that matches a target
 * aspect ratio, and getVideoFrame reads one frame through MediaMetadataRetriever.
 */
package com.yy.bi.videoeditor.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;

import tv.athena.klog.api.KLog;

public class VideoUtils {

    /**
     * 计算按目标宽高比居中裁剪后的区域
     *
     * @param width     原宽度
     * @param height    原高度
     * @param maxWidth  目标宽度
     * @param maxHeight 目标高度
     * @return 裁剪区域
     */
    public static VideoConfig.GLRect fitRect(float width, float height, float maxWidth, float maxHeight) {
        float inputWHRatio = width / height;
        float maxWHRatio = maxWidth / maxHeight;

        //输入是高瘦型
        if (inputWHRatio < maxWHRatio) {
            double w = width;
            // Keeps full width and cuts height to width*maxHeight/maxWidth, splitting the excess
            // evenly: width 100, height 200, target 100x100 gives h 100, l 50 and the rect (0, 50,
            // 100, 150).
            double h = height - (width * maxHeight / maxWidth);
            double l = h / 2.0;
            double r = w;
            double b = height - l;
            return new VideoConfig.GLRect(0, l, r, b);
        } else {
            double h = height;
            // Wide input keeps full height instead: width 200, height 100, target 100x100 gives w
            // 100, l 50 and the rect (50, 0, 150, 100).
            double w = width - height * maxWidth / maxHeight;
            double l = w / 2.0;
            double r = width - l;
            return new VideoConfig.GLRect(l, 0, r, h);
        }
    }

    public static Bitmap getVideoFrame(String path) {
        // A null or empty path returns null, and so does any exception while opening the source or
        // reading the frame.
        if (path == null || path.length() <= 0) {
            return null;
        }

        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);

            Bitmap frame = mmr.getFrameAtTime();
            mmr.release();
            return frame;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    KLog.debug("VeVideoUtils", e.toString());
                }
            }
        }

        return null;
    }
}
