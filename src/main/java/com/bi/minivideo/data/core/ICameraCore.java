package com.bi.minivideo.data.core;

import com.bi.minivideo.camera.CameraUploadShareListener;
import com.bi.minivideo.camera.IMediaInfo;
import com.bi.minivideo.camera.LocalMediaInfo;
import com.bi.minivideo.camera.OnGetMediaInfoListener;
import com.bi.minivideo.data.bean.VideoInfo;
import com.bi.minivideo.main.camera.localvideo.SnapshotFrame;
import com.bi.minivideo.main.camera.localvideo.presenter.ClipVideoInfo;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The camera side of the video SDK (looked up through Axis): media facts, transcoding and frame
 * capture of imported videos, the device's videos, permissions and uploads.
 */
public interface ICameraCore {

    /**
     * Cancels the jobs of these input (or export) paths.
     */
    void cancelProcess(String... inputPaths);

    void cancelSnapshot(ClipVideoInfo clipVideoInfo);

    /**
     * Captures frames of the imported video (info.mExportUrl) for the cover and the timeline;
     * CameraEvent tells the end.
     */
    void captureMultiSnapshotOfImageVideo(VideoInfo info, int skip, int skipPix, int quality);

    boolean checkCameraAuth();

    boolean checkRecordAuth();

    void doPTinyVideoDeleteReq(long resid);

    void genearteScreenShotAndVideoInfo(VideoInfo videoInfo, int v, OnGetMediaInfoListener listener);

    void genearteVideoInfo(VideoInfo videoInfo, boolean setUpload);

    /**
     * Captures targetCount frames of path from startTime for duration (ms) into outputPath.
     */
    Observable<SnapshotFrame> getSnapshot(ClipVideoInfo clipVideoInfo, String path, String outputPath, int startTime,
                                          int duration, int targetCount, int targetWidth, int targetHeight);

    /**
     * Null when the file cannot be read.
     */
    IMediaInfo getYCloudMediaInfo(String path);

    boolean isUploadVideo();

    void setIsUpload(boolean isUpload);

    List<LocalMediaInfo> queryLocalVideo(boolean search);

    Map<String, List<LocalMediaInfo>> queryLocalVideos(boolean search);

    void scanLocalVideos();

    void stopScanLocalVideos();

    /**
     * Transcodes the input (cut, rotated, sized, sped) into output_path; RecordEvent tells the
     * progress and end.
     */
    void transcodeVideo(String videoInfo, String output_path, int startTime, int orientation, int videoWidth,
                        int videoHeight, double videoTimeLen, double cropRate, float speed);

    boolean uploadCameraVideo(VideoInfo videoInfo, CameraUploadShareListener listener);

    void uploadFailedVideoInfo(VideoInfo videoInfo);
}
