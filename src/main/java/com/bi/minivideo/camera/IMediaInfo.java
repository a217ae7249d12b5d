package com.bi.minivideo.camera;

/**
 * What the video SDK tells of a media file.
 */
public interface IMediaInfo {
    /**
     * Seconds.
     */
    double getDuration();

    int getBitRate();

    long getSize();

    /**
     * Rotation of the picture in degrees.
     */
    int getvRotate();

    int getWidth();

    int getHeight();

    String getFormatName();
}
