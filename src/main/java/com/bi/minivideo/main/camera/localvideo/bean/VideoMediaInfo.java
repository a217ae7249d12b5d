/*
 * Holds a media file's properties as public fields that the caller fills in directly. The
 * IMediaInfo getters only read duration, bitRate, size, videoRotate, width, height and formatName
 * back. toString prints the name, size, rotation and duration for logs.
 */
package com.bi.minivideo.main.camera.localvideo.bean;

import com.bi.minivideo.camera.IMediaInfo;

/**
 * The video SDK's facts of a media file, as the import pipeline keeps them.
 */
public class VideoMediaInfo implements IMediaInfo {
    public String filename;
    public String formatName;
    /**
     * Seconds.
     */
    public double duration;
    public long size;
    public int bitRate;
    public int streamCount;
    public String videoCodecName;
    public int width;
    public int height;
    public double frameRate;
    public int videoBitRate;
    public int totalFrame;
    public int videoRotate;
    public String audioCodecName;
    public int sampleRate;
    public int channels;
    public int audioBitRate;

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public int getBitRate() {
        return bitRate;
    }

    @Override
    public long getSize() {
        return size;
    }

    /**
     * The interface calls this vRotate; it returns the videoRotate field.
     */
    @Override
    public int getvRotate() {
        return videoRotate;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getFormatName() {
        return formatName;
    }

    @Override
    public String toString() {
        // Width and height are printed as stored and are not swapped by rotation, so a 1920x1080
        // file with rotate=90 prints 1920x1080.
        return "VideoMediaInfo{" + filename + " " + width + "x" + height + " rotate=" + videoRotate + " duration=" + duration + "s}";
    }
}
