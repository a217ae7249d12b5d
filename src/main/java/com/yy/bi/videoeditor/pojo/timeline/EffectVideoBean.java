package com.yy.bi.videoeditor.pojo.timeline;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 合并视频信息
 */
@Keep
public class EffectVideoBean implements Serializable {
    /**
     * 源视频路径
     */
    public String videoPath;

    /**
     * 源视频开始时间
     */
    public long startTime;

    /**
     * 源视频结束时间
     */
    public long endTime;

    /**
     * 在时间轴上出现的时间
     */
    public int beginTime;

    /**
     * 是否保留源视频的音频
     */
    public boolean audioEnable;
}
