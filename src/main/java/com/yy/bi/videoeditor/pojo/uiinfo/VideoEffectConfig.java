package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * One video of a template's video list. In uiinfo.conf a video gives filePath (relative to the
 * template directory) and beginTime/endTime; the player list uses videoPath and startTime/endTime
 * (ms).
 */
@Keep
public class VideoEffectConfig implements Serializable {
    public String filePath;
    public String videoPath;
    public long beginTime;
    public long startTime;
    public long endTime;
    public boolean audioEnable;
}
