/*
 * Extends ICameraCore with further camera-service operations that are only declared here, so every
 * behaviour comes from the implementing class. The signatures group into screenshot creation
 * returning a String, and music cutting by a start time and a duration given as doubles. Local
 * videos and local works each get save, lookup by id, a String-keyed map and a delete returning a
 * boolean. Official resources can be saved, and requests take a SparseArray of texts or a list of
 * video ids.
 */
package com.bi.minivideo.core;

import android.util.SparseArray;

import com.bi.basesdk.core.alertmonitor.AlertEvent;
import com.bi.minivideo.camera.OfficialResourceInfo;
import com.bi.minivideo.data.bean.VideoInfo;
import com.bi.minivideo.data.core.ICameraCore;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The rest of the camera service: screenshots, the user's local videos and works, official
 * resources and server checks.
 */
public interface ICameraCoreExt extends ICameraCore {

    void addFuncAlertEvent(AlertEvent.AlertEventErrorType errorType, int code, String msg);

    String createVideoScreenShot(String videoInfo, int quality);

    String createVideoScreenShotSDK(String path, int v);

    void cutMusicByTime(String srcFile, String dstFile, double startTime, double durationTime);

    boolean deleteLocalVideo(String videoInfo);

    boolean deleteLocalWork(String pathToDelete);

    boolean deleteTalkSongLocalVideo(String videoInfo);

    VideoInfo getLocalVideoInfoByVideoId(String videoInfo);

    Map<String, VideoInfo> getLocalVideoInfos(boolean search);

    VideoInfo getLocalVideoWorkByVideoId(String videoInfo);

    Map<String, VideoInfo> getLocalVideoWorks();

    File getScreenDir();

    boolean isLoadingVideo();

    void queryScriptLocalVideoInfos();

    void reqCheckTextLegality(SparseArray<String> textArray);

    void requestCameraVideoStatus(List<String> videoId, int mod);

    void saveLocalVideoInfo(VideoInfo videoInfo);

    void saveLocalVideoWork(VideoInfo videoInfo);

    void saveLocalVideoWorks();

    void saveOfficialResource(OfficialResourceInfo officialResourceInfo);

    void setDefaultImage(int imageResId);

    List<VideoInfo> sortLocalVideoInfos(List<VideoInfo> videoInfoList);
}
