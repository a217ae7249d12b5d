/*
 * Reads effect and video configuration data for the editor. Effect JSON files are loaded whole
 * into a JSONObject, from which a version string or per-filter widths can be pulled, or whose
 * durations can be rewritten. A VideoConfig is classified into a video type, and its clip list can
 * be copied into new VideoEffectConfig entries. Every JSON helper goes through readJsonFile, and
 * the effect-file helpers log failures instead of throwing.
 */
package com.yy.bi.videoeditor.util;

import android.text.TextUtils;

import com.yy.bi.videoeditor.utils.FileUtils2;
import com.yy.bi.videoeditor.bean.VideoEditBean;
import com.yy.bi.videoeditor.pojo.uiinfo.MergedVideo;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

public class EffectUtils {
    private static final String TAG = "EffectUtils";

    /**
     * 从effect json中获取版本号
     */
    public static String getEffectVersion(String effectPath) {
        String version = null;
        try {
            JSONObject jsonObject = readJsonFile(effectPath);
            version = jsonObject.optString("ofversion");
        } catch (Exception e) {
            KLog.debug(TAG, "getEffectVersion error effectPath=%s",
                    null, effectPath);
        }
        if (TextUtils.isEmpty(version)) {
            version = "0.0.0.0";
        }
        return version;
    }

    /**
     * Checks in a fixed priority: any transition wins, then a merged video with a non-empty url,
     * then a video list that also has a positive count. A config with both transitions and a
     * merged url is TRANSITION_VIDEO, and one with videos but count 0 is NO_FOUND.
     */
    public static VideoEditBean.VideoType getVideoType(VideoConfig videoConfig) {
        if (videoConfig == null) {
            return VideoEditBean.VideoType.NO_FOUND;
        }
        List transitions = videoConfig.transitions;
        if (transitions != null && transitions.size() > 0) {
            return VideoEditBean.VideoType.TRANSITION_VIDEO;
        }

        MergedVideo mergedVideo = videoConfig.mergedVideo;
        if (mergedVideo != null && !TextUtils.isEmpty(mergedVideo.url)) {
            return VideoEditBean.VideoType.MERGED_VIDEO;
        }

        List videos = videoConfig.videos;
        if (videoConfig.count > 0 && videos != null && videos.size() > 0) {
            return VideoEditBean.VideoType.VIDEO_LIST;
        }
        return VideoEditBean.VideoType.NO_FOUND;
    }

    /**
     * Joins the file's lines with no separator before parsing, and throws on a missing file or
     * invalid JSON; the reader is closed by try-with-resources either way.
     */
    public static JSONObject readJsonFile(String effectIdJsonPath) throws Exception {
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(effectIdJsonPath)))) {
            String readLine;
            StringBuilder stringBuilder = new StringBuilder();
            while ((readLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(readLine);
            }
            return new JSONObject(stringBuilder.toString());
        }
    }

    /**
     * Returns null, not an empty list, when there are no videos. Entries that are null or lack a
     * filePath are skipped, and each kept one becomes a new object with filePath moved to
     * videoPath and beginTime to startTime.
     */
    public static List<VideoEffectConfig> copyVideos(VideoConfig videoConfig) {
        if (videoConfig == null
                || videoConfig.videos == null
                || videoConfig.videos.size() <= 0) {
            return null;
        }
        List<VideoEffectConfig> result = new ArrayList<>();
        for (VideoEffectConfig it : videoConfig.videos) {
            if (it == null
                    || it.filePath == null
                    ) {
                continue;
            }
            VideoEffectConfig video = new VideoEffectConfig();
            video.videoPath = it.filePath;
            video.startTime = it.beginTime;
            video.endTime = it.endTime;
            video.audioEnable = it.audioEnable;
            result.add(video);
        }
        return result;
    }

    public static List<FilterSize> getFilterSizes(String srcPath) {
        List<FilterSize> sizeList = new ArrayList<>();
        try {
            JSONObject jsonObject = readJsonFile(srcPath);
            JSONArray filterListJsonArray = jsonObject.optJSONArray("filter_list");
            // When filter_list is absent, optJSONArray returns null, so this call throws, the
            // catch logs it and the list comes back empty; a failure partway keeps the sizes added
            // so far.
            for (int i = 0; i < filterListJsonArray.length(); i++) {
                JSONObject item = filterListJsonArray.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                JSONObject paramf = item.optJSONObject("paramf");
                if (paramf == null) {
                    continue;
                }

                // Entries without a paramf object were skipped above; a missing Width or Height
                // becomes 0.
                double width = paramf.optDouble("Width", 0);
                double height = paramf.optDouble("Height", 0);
                sizeList.add(new FilterSize(width, height));
            }
        } catch (Exception e) {
            KLog.error(TAG, "change effect duration failure");
        }

        return sizeList;
    }

    /**
     * Keeps only the width it is given; height is accepted but not stored, so getValue returns the
     * width.
     */
    public static class FilterSize {
        private double value;
        public FilterSize(double width, double height) {
            value = width;
        }

        public double getValue() {
            return value;
        }
    }

    /**
     * Sets the top-level duration and each filter's endTime and duration to the same value, then
     * writes the result back to srcPath; any failure is logged and not rethrown.
     */
    public static void changeEffectDuration(String srcPath, String destPath, int duration) {
        try {
            JSONObject jsonObject = EffectUtils.readJsonFile(srcPath);
            jsonObject.put("duration", duration);
            JSONArray filterListJsonArray = jsonObject.optJSONArray("filter_list");
            for (int i = 0; i < filterListJsonArray.length(); i++) {
                JSONObject item = filterListJsonArray.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                item.put("endTime", duration);
                item.put("duration", duration);
            }
            FileUtils2.prepareFile(srcPath);
            FileUtils2.writeString(srcPath, jsonObject.toString());
        } catch (Exception e) {
            KLog.error(TAG, "change effect duration failure");
        }
    }
}
