package com.duowan.bi.common.bean;

import java.io.Serializable;

/**
 * A video shown in the picture viewer: its cover picture and its file or url.
 */
public class VideoBean implements Serializable {
    private final String thumbImagePath;
    private final String videoPath;

    public VideoBean(String thumbImagePath, String videoPath) {
        this.thumbImagePath = thumbImagePath;
        this.videoPath = videoPath;
    }

    public String getThumbImagePath() {
        return thumbImagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
