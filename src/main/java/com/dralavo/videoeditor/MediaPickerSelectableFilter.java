/*
 * Decides which picker entries may be chosen. Type-2 entries must last at least durationMs and,
 * when formats are given, end in one of them. Type-1 entries ending in gif are refused unless bit
 * 4 of the flag is set. isEnable answers silently, while selectable repeats the checks with a
 * toast for each refusal and also refuses bmp.
 */
package com.dralavo.videoeditor;

import android.content.Context;
import android.widget.Toast;

import com.bi.baseui.R;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.bimodule.resourceselector.resource.util.DurationFormatter;

import java.util.Arrays;
import java.util.List;

/**
 * video and gif filter
 */

public class MediaPickerSelectableFilter extends SelectableFilter {

    /**
     * Minimum duration in ms for type-2 entries, compared with a strict less-than.
     */
    private long durationMs;
    /**
     * When null, the format check is skipped. Matching is a case-insensitive suffix test, so
     * format "MP4" accepts "/a/b.mp4".
     */
    private String[] videoFormat;
    /**
     * Only bit 4 is read: when set, gif images pass in both methods and bmp passes in selectable.
     */
    private int imageTypeFlag;

    /**
     *
     * @param ms 视频的最短时长(毫秒)
     * @param formats  支持的视频文件格式
     * @param flag 是否支持gif
     */
    public MediaPickerSelectableFilter(long ms, String[] formats, int flag) {
        this.durationMs = ms;
        this.videoFormat = formats;
        this.imageTypeFlag = flag;
    }

    @Override
    public boolean isEnable(LocalResource resource) {
        // Equal durations pass; for example, a 3000 ms entry with durationMs 3000 stays enabled.
        if (resource.type == 2){
            if (resource.durationMs < durationMs){
                return false;
            }
        }


        if (resource.type == 2 && videoFormat != null){
            boolean supportVideo = false;
            for (String format : videoFormat){
                if (resource.path != null && resource.path.toLowerCase().endsWith(format.toLowerCase())) {
                    supportVideo = true;
                    break;
                }
            }
            if (!supportVideo){
                return false;
            }
        }


        // Only gif is checked here, so a bmp image shows as enabled even though selectable refuses
        // it.
        if (resource.type == 1 &&
                ((imageTypeFlag & 4) == 0)){
            if (resource.path !=null && resource.path.toLowerCase().endsWith("gif")){
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean selectable(Context context, List<LocalResource> result, LocalResource resource) {
        if (resource.type == 2){
            if (resource.durationMs < durationMs){
                // The toast appends the minimum duration as formatted by DurationFormatter.
                Toast.makeText(context, context.getString(R.string.str_app_video_duration_limit_tips) + DurationFormatter.format(context, durationMs), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (resource.type == 2 && videoFormat != null){
            boolean supportVideo = false;
            for (String format : videoFormat){
                if (resource.path != null && resource.path.toLowerCase().endsWith(format.toLowerCase())) {
                    supportVideo = true;
                    break;
                }
            }
            if (!supportVideo){
                // The toast lists the accepted formats, using Arrays.toString.
                Toast.makeText(context, context.getString(R.string.str_app_video_only_support_type) + Arrays.toString(videoFormat), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (resource.type == 1 &&
                ((imageTypeFlag & 4) == 0)){
            if (resource.path !=null && resource.path.toLowerCase().endsWith("gif")){
                Toast.makeText(context, "不支持gif", Toast.LENGTH_SHORT).show();
                return false;
            }
            // This bmp check is reached only when bit 4 of the flag is clear, just like the gif
            // check above it.
            if (resource.path != null && resource.path.toLowerCase().endsWith("bmp")) {
                Toast.makeText(context, "不支持bmp", Toast.LENGTH_SHORT).show();
                return false;
            }

        }

        return true;
    }
}
