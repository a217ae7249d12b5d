package com.bi.minivideo.main.camera.statistic;

/**
 * The inspiration (suggested material) used for a segment, kept with the draft for the
 * statistics.
 */
public class CameraStatistic {
    public String inspirationId;
}
