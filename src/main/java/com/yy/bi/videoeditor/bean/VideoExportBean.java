/*
 * Serializable export settings: the edit to export, the filter name, the destination, watermark
 * choices, user id, duration, the path of the voice-changed audio and the bitrate.
 */
package com.yy.bi.videoeditor.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"serial", "unused"})
public class VideoExportBean implements Serializable {

    public VideoEditBean videoEditBean;

    public String filter = "";//filter的名字

    public String dstPath = "";

    public int watermark=0;//导出视频的水印类型

    //用户id
    public long userId = 0;

    public int videoDuration;

    //多水印场景下的水印id列表
    @NonNull
    public List<Integer> watermarkEffectIds = Collections.emptyList();

    //视频码率，未设置时使用1200
    private int videoBitrate;

    //变声音频文件的路径
    public String magicAudioFilePath = "";

    private String genExportPath(String sourcePath) {
        // The path must contain a dot, or substring(-1) throws; e.g. "/a/b.mp4" has the suffix
        // ".mp4" and becomes "/a/b_export.mp4".
        String suffix = sourcePath.substring(sourcePath.lastIndexOf("."));
        return sourcePath.replace(suffix, "_export" + suffix);
    }

    public int getVideoBitrate() {
        // Zero or negative means unset and gives 1200, e.g. after setVideoBitrate(0) this returns
        // 1200, and after setVideoBitrate(2000) it returns 2000.
        return videoBitrate > 0 ? videoBitrate : 1200;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    @NotNull
    @Override
    public String toString() {
        // Prints the raw field, so it shows 0 where getVideoBitrate reports 1200.
        return "VideoExportBean{" +
                "filter=" + filter +
                ", dstPath=" + dstPath +
                ", videoBitrate=" + videoBitrate +
                '}';
    }
}
