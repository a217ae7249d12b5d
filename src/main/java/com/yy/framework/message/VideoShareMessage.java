/*
 * Carries what a finished publish yields: the video and cover URLs, title, resource id, local
 * video path, duration, frame size, uid and watermark path. Each is set once in the constructor
 * and read through a getter.
 */
package com.yy.framework.message;

import tv.athena.core.sly.SlyMessage;

/**
 * Posted when a video has been published; the base activity opens the share dialog for it.
 */
public class VideoShareMessage implements SlyMessage {

    private String videoUrl;
    private String coverUrl;
    private String title;
    private long resId;
    private String videoPath;
    private long duration;
    private int width;
    private int height;
    private long uid;
    private String watermarkPath;
    /**
     * Unlike the other fields, source is public and not private, so it is read or changed directly
     * and has no getter.
     */
    public int source;

    public VideoShareMessage(String videoUrl, String coverUrl, String title, long resId, String videoPath,
                             long duration, int width, int height, long uid, String watermarkPath, int source) {
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
        this.title = title;
        this.resId = resId;
        this.videoPath = videoPath;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.uid = uid;
        this.watermarkPath = watermarkPath;
        this.source = source;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public long getResId() {
        return resId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getUid() {
        return uid;
    }

    public String getWatermarkPath() {
        return watermarkPath;
    }
}
