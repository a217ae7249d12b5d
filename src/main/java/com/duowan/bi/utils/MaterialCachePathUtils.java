/*
 * Builds file paths for a material's dubbing, audio-recording and generated video files under the
 * app's cache directories. The directory getters turn CommonUtils cache folders into absolute path
 * strings, creating the dubbing and recording folders on demand. The per-material methods append
 * names built from bi_id or bi_name, plus an extension that resolveExtension takes from the
 * preview video URL.
 */
package com.duowan.bi.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.duowan.bi.entity.MaterialItem;

import java.io.File;

public class MaterialCachePathUtils {

    /**
     * Tries mkdirs up to three times, 100 ms apart, so a call can block the calling thread for
     * about 300 ms. The path is returned even if creation kept failing; "" is returned only when
     * no cache directory is available.
     */
    public static String getDubbingDir() {
        File file = CommonUtils.getCacheDir(CommonUtils.CacheFileType.Dubbing);
        if (file != null && !file.exists()) {
            int retry = 0;
            while (retry < 3 && !file.mkdirs()) {
                SystemClock.sleep(100L);
                retry++;
            }
        }
        return file == null ? "" : file.getAbsolutePath();
    }

    /**
     * Unlike the dubbing and recording getters, does not create the folder.
     */
    public static String getVideoDir() {
        File file = CommonUtils.getCacheDir(CommonUtils.CacheFileType.VIDEO);
        return file == null ? "" : file.getAbsolutePath();
    }

    /**
     * 录音文件存放路径
     */
    public static String getAudioRecordDir() {
        File file = CommonUtils.getCacheDir(CommonUtils.CacheFileType.AudioRecord);
        if (file != null && !file.exists()) {
            int retry = 0;
            while (retry < 3 && !file.mkdirs()) {
                SystemClock.sleep(100L);
                retry++;
            }
        }
        return file == null ? "" : file.getAbsolutePath();
    }

    public static String getSeparatedVideoPath(MaterialItem material) {
        if (material == null) {
            throw new NullPointerException("MaterialItem can not be null");
        }
        // The same material always maps to the same name; for example, bi_id 42 with a .mov
        // preview gives bi_separated_video_42.mov in the dubbing folder.
        return getDubbingDir() + File.separator + "bi_separated_video_"
                + material.bi_id
                + resolveExtension(material.bi_preview_video, ".mp4");
    }

    public static String getGeneratedVideoPath(MaterialItem material) {
        if (material == null) {
            throw new NullPointerException("MaterialItem can not be null");
        }
        // The current time in milliseconds makes each call return a new name, so generated videos
        // do not overwrite one another.
        return getVideoDir() + File.separator + "bi_" + material.bi_name + System.currentTimeMillis() + resolveExtension(material.bi_preview_video, ".mp4");
    }

    public static String getMaterialCacheDir(MaterialItem material) {
        if (material == null) {
            throw new NullPointerException("MaterialItem or bi_video_resource can not be null");
        }
        // Any exception while building the path yields an empty string instead of propagating.
        try {
            return getDubbingDir() + File.separator + material.bi_id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAudioPath(MaterialItem material) {
        if (material == null) {
            throw new NullPointerException("MaterialItem can not be null");
        }
        return getAudioRecordDir() + File.separator + "bi_audio_" + material.bi_id + ".aac";
    }

    /**
     * Returns the extension including its dot, taken from the last dot before any query string,
     * provided that dot lies after the last slash; otherwise it returns defExt. Example:
     * "v/clip.mov?t=1" gives ".mov", while "cdn.host/clip" gives defExt because its only dot comes
     * before the slash.
     */
    private static String resolveExtension(String biPreviewVideo, String defExt) {
        String ext = null;

        if (TextUtils.isEmpty(biPreviewVideo)) {
            return defExt;
        }

        int endIndex = biPreviewVideo.indexOf("?");
        if (endIndex < 0) {
            endIndex = biPreviewVideo.length();
        }
        int startIndex = biPreviewVideo.lastIndexOf(".", endIndex);
        if (startIndex >= 0 && startIndex > biPreviewVideo.lastIndexOf("/", endIndex)) {
            ext = biPreviewVideo.substring(startIndex, endIndex);
        }
        if (ext == null) {
            ext = defExt;
        }

        return ext;
    }
}
