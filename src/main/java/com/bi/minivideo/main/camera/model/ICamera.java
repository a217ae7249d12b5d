package com.bi.minivideo.main.camera.model;

import android.content.Context;

import com.ycloud.mediaprocess.VideoFilter;

import java.util.List;

/**
 * What the camera pages share: the draft id, the audio filter and joining the segments.
 */
public interface ICamera {

    void clearData();

    void clearFilter();

    /**
     * Joins the videos into outputFile (with the music when given); MergeProgressEvent tells the
     * progress and end.
     */
    void concatVideo(Context context, List<String> videosPathArray, String outputFile, String musicPath, boolean notifyResult);

    VideoFilter getFilter();
}
