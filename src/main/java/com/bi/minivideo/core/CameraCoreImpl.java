/*
 * Provides the camera service: it probes media files and caches the results per path, fills
 * VideoInfo metadata from those probes, and runs snapshot and transcode jobs through the ycloud
 * processors. Running jobs are kept in mProcessMap, keyed by their source path, so that
 * cancelProcess can find them; each job removes its own entry when it ends or fails. Progress and
 * results leave as Sly messages, listener callbacks posted to the main-looper handler, or an
 * RxJava Observable. The local video list is one synchronized list that the LocalVideoScanner
 * fills and queryLocalVideo hands out. Many interface methods just return false or null, or have
 * empty bodies.
 */
package com.bi.minivideo.core;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.bi.basesdk.core.alertmonitor.AlertEvent;
import com.bi.basesdk.util.PermissionUtil;
import com.bi.minivideo.camera.CameraUploadShareListener;
import com.bi.minivideo.camera.IMediaInfo;
import com.bi.minivideo.camera.LocalMediaInfo;
import com.bi.minivideo.camera.OfficialResourceInfo;
import com.bi.minivideo.camera.OnGetMediaInfoListener;
import com.bi.minivideo.data.bean.VideoInfo;
import com.bi.minivideo.data.core.CameraProtocol;
import com.bi.minivideo.data.core.ICameraCore;
import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.task.SnapshotProcessTask;
import com.bi.minivideo.main.camera.task.TranscodeProcessTask;
import com.bi.minivideo.main.camera.task.TranscodeTask;
import com.bi.minivideo.main.camera.localvideo.bean.VideoMediaInfo;
import com.bi.minivideo.main.camera.localvideo.presenter.ClipVideoInfo;
import com.bi.minivideo.main.camera.localvideo.SnapshotFrame;
import com.bi.minivideo.main.camera.localvideo.LocalVideoScanner;
import com.bi.minivideo.main.camera.localvideo.events.CameraEvent;
import com.bi.minivideo.main.camera.localvideo.events.RecordEvent;
import com.bi.minivideo.main.camera.localvideo.events.StringPairEvent;
import com.bi.minivideo.main.camera.record.event.MergeProgressEvent;
import com.bi.minivideo.utils.MediaPathUtil;
import com.bi.utils.HiicatReporter;
import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.MediaInfo;
import com.ycloud.api.process.MediaProbe;
import com.ycloud.api.process.VideoSnapshot;
import com.yy.mobile.util.BasicFileUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.SHAUtils;
import com.yy.mobile.util.SafeDispatchHandler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.mobile.util.valid.BlankUtil;
import com.yy.mobile.yyprotocol.core.Uint64;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.athena.annotation.ServiceRegister;
import tv.athena.util.RuntimeInfo;

/**
 * Registered under ICameraCore; captureMultiSnapshot and genearteVideoInfo reach the service
 * through Axis.getService rather than through this reference.
 */
@ServiceRegister(serviceInterface = ICameraCore.class)
public class CameraCoreImpl implements ICameraCoreExt {

    private static final String TAG = "CameraCoreImpl";

    /**
     * Written only by setIsUpload; genearteVideoInfo clears it through the service after a
     * successful probe.
     */
    private boolean mIsUploadVideo = false;

    /**
     * Serves only as the monitor for the synchronized block in getYCloudMediaInfo; its boolean
     * value is never read or changed.
     */
    private final AtomicBoolean mMediaInfoLock = new AtomicBoolean(false);

    /**
     * 视频文件信息缓存
     */
    private Map<String, VideoMediaInfo> mMediaInfoCache = new HashMap<>();


    /**
     * Field initializers run before this body, so mLocalMediaInfos already exists when it is
     * handed to the scanner, and the handler is created first because the scanner needs it too.
     */
    public CameraCoreImpl() {
        CameraProtocol.registerProtocols();

        mMainHandler = new SafeDispatchHandler(Looper.getMainLooper());
        mLocalVideoScanner = new LocalVideoScanner(RuntimeInfo.sAppContext, mMainHandler, mLocalMediaInfos);
    }

    /**
     * Removing each entry before cancelling it makes the later remove in the task's onError or
     * onEnd a no-op; empty paths and paths with no running task are skipped.
     */
    @Override
    public void cancelProcess(String... inputPaths) {
        if (FP.empty(inputPaths)) return;
        if (mProcessMap.isEmpty()) return;
        for (String inputPath : inputPaths) {
            if (!FP.empty(inputPath) && mProcessMap.containsKey(inputPath)) {
                TranscodeTask task = mProcessMap.remove(inputPath);
                task.cancel();
            }
        }
    }

    @Override
    public void cancelSnapshot(ClipVideoInfo clipVideoInfo) {
        // After a cancel the holder's videoSnapshot is null, so a repeated call returns here.
        if (clipVideoInfo == null || clipVideoInfo.videoSnapshot == null) {
            return;
        }

        MLog.info(TAG, "cancelSnapshot %s", clipVideoInfo);
        clipVideoInfo.videoSnapshot.cancel();
        // Deletes the partial output only when the directory is named and not empty; the holder is
        // then reset so the next snapshot starts from a clean state.
        if (!BlankUtil.isBlank(clipVideoInfo.currentSnapshotOutputPath)
                && !FileUtil.isDirEmpty(clipVideoInfo.currentSnapshotOutputPath)) {
            FileUtil.deleteDir(clipVideoInfo.currentSnapshotOutputPath);
        }
        clipVideoInfo.videoSnapshot = null;
        clipVideoInfo.currentSnapshotOutputPath = "";
    }

    /**
     * The second argument is turned into a frame count. At or below sMaxDurationSeconds it becomes
     * sMaxDurationSeconds + 1, and above that it stays as given; either result is then capped at
     * sMinDurationSeconds. The count is passed on as captureMultiSnapshot's skip.
     */
    @Override
    public void captureMultiSnapshotOfImageVideo(VideoInfo info, int skip,
                                                 int skipPix, int quality) {
        // Clears the snapshot directory recorded on this VideoInfo before a new capture starts.
        if (!StringUtils.isEmpty(info.recordSnapshotDir)) {
            BasicFileUtils.removeDir(info.recordSnapshotDir);
        }
        int targetCount = (skip <= VideoRecordConstants.sMaxDurationSeconds)
                ? (VideoRecordConstants.sMaxDurationSeconds + 1) : skip;
        int count = Math.min(targetCount, VideoRecordConstants.sMinDurationSeconds);
        captureMultiSnapshot(info, count, skipPix, quality);
    }

    @Override
    public boolean checkCameraAuth() {
        // The permission check takes the saved front-camera choice, which counts as true when it
        // was never stored.
        return PermissionUtil.hasCameraPermission(CommonPref.instance().getBoolean("pref_camera_front_state",
                true));
    }

    @Override
    public boolean checkRecordAuth() {
        return PermissionUtil.hasRecordPermission();
    }

    @Override
    public void doPTinyVideoDeleteReq(long resid) {
        MLog.info(TAG, "doPTinyVideoDeleteReq resid=%d", resid);
        CameraProtocol.PTinyVideoDeleteReq req = new CameraProtocol.PTinyVideoDeleteReq();
        req.resid = Uint64.toUInt(resid);
    }

    /**
     * Runs on a YYTaskExecutor worker: it reuses or creates the screenshot, probes the url, fills
     * duration, bitrate, size, dpi and the screenshot SHA, then validates. Listener callbacks are
     * posted to the main handler. When the probe returns null the checks are skipped, and
     * StringPairEvent and onSuccess are still sent.
     */
    @Override
    public void genearteScreenShotAndVideoInfo(VideoInfo videoInfo, int v, OnGetMediaInfoListener listener) {
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A screenshot is produced only when the stored path does not point to an existing
                // file, so an existing one is reused.
                if (!BasicFileUtils.isFileExisted(videoInfo.screenShot)) {
                    final String path = MediaPathUtil.getResourcePath(videoInfo.resourceType);
                    BasicFileUtils.isFileExisted(null);
                    String screenshotPath = createVideoScreenShotSDK(videoInfo.url, v);
                    MLog.info(TAG, "genearteScreenShotAndVideoInfo path=" + path + " screenshotPath=" + screenshotPath);
                    videoInfo.screenShot = screenshotPath;
                }
                // Goes through the per-path cache, so repeated calls for the same url probe the
                // file only once.
                IMediaInfo info = getYCloudMediaInfo(videoInfo.url);
                MLog.info(TAG, "genearteScreenShotAndVideoInfo GetMediaInfo info=" + info + ", mVideoInfo=" + videoInfo + ", screenShot:" + videoInfo.screenShot);
                if (info != null) {
                    videoInfo.duration = (int) info.getDuration();
                    videoInfo.bitrate = info.getBitRate();
                    videoInfo.size = info.getSize();
                    //旋转角度大于0,拍摄视频的盒子信息那么是宽高需要调换位置,而且v_Rotate是旋转角度。
                    if (info.getvRotate() > 0) {
                        MLog.info(TAG, "  info.getvRotate() > 0 info.getHeight(): " + info.getHeight() + " info.getWidth(): " + info.getWidth());
                        // For example, a probe with width 1920, height 1080 and rotation 90 yields
                        // dpi "1080*1920".
                        videoInfo.dpi = info.getHeight() + "*" + info.getWidth();
                    } else {
                        MLog.info(TAG, "  info.getHeight(): " + info.getHeight() + " info.getWidth(): " + info.getWidth());
                        videoInfo.dpi = info.getWidth() + "*" + info.getHeight();
                    }

                    // A hashing failure is only logged; imageSha1 keeps whatever value it had.
                    try {
                        videoInfo.imageSha1 = SHAUtils.getFileSHAString(videoInfo.screenShot);
                    } catch (Exception e) {
                        MLog.error(TAG, "  strategy getFileSHAString file=" + videoInfo.screenShot + ",error=" + e);
                    }

                    if (!StringUtils.isEmpty(info.getFormatName())) {
                        String[] formatNames = info.getFormatName().split(",");
                        if (formatNames.length > 0) {
                            HashSet<String> formatNameSet = new HashSet<String>(Arrays.asList(formatNames));
                        }
                    }
                    // Any one failure here (empty screenshot path, a dpi rejected by checkDPI, a
                    // size of zero or less, or a missing screenshot file) reports onError and
                    // skips StringPairEvent.
                    if (StringUtils.isEmpty(videoInfo.screenShot)
                            || !VideoInfo.checkDPI(videoInfo.dpi)
                            || info.getSize() <= 0
                            || !BasicFileUtils.isFileExisted(videoInfo.screenShot)) {
                        if (listener != null) {
                            // The work runs on a background thread, so posting puts the listener
                            // callback on the main looper.
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError();
                                }
                            });
                        }
                        return;
                    }
                }

                // Pairs the video url with its screenshot path for subscribers.
                tv.athena.core.sly.Sly.Companion.postMessage(new StringPairEvent(videoInfo.url, videoInfo.screenShot));
                if (listener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                }
            }
        }, 0);
    }

    /**
     * The synchronous counterpart of genearteScreenShotAndVideoInfo, run on the caller's thread.
     * It never creates a screenshot and only hashes the existing one; when the probe fails it
     * hands the VideoInfo to saveLocalVideoInfo instead.
     */
    @Override
    public void genearteVideoInfo(VideoInfo videoInfo, boolean setUpload) {
        if (videoInfo == null) {
            return;
        }

        final IMediaInfo info = getYCloudMediaInfo(videoInfo.url);
        if (info != null) {
            videoInfo.duration = (int) info.getDuration();
            videoInfo.bitrate = info.getBitRate();
            videoInfo.size = info.getSize();

            //旋转角度大于0,那么是宽高需要调换位置,而且v_Rotate是旋转角度。
            if (info.getvRotate() > 0) {
                videoInfo.dpi = info.getHeight() + "*" + info.getWidth();
            } else {
                videoInfo.dpi = info.getWidth() + "*" + info.getHeight();
            }

            try {
                videoInfo.imageSha1 = SHAUtils.getFileSHAString(videoInfo.screenShot);
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (!StringUtils.isEmpty(info.getFormatName())) {
                String[] formatNames = info.getFormatName().split(",");
                if (formatNames.length > 0) {
                    HashSet<String> formatNameSet = new HashSet<String>(Arrays.asList(formatNames));
                }
            }
            // Either condition clears the upload flag, whichever of the two set off the clear.
            if (isUploadVideo() || setUpload) {
                ((ICameraCoreExt) tv.athena.core.axis.Axis.INSTANCE.getService(ICameraCore.class)).setIsUpload(false);
            }
        } else {
            saveLocalVideoInfo(videoInfo);
        }
    }

    /**
     * Returns a cold Observable. The processor is configured now, but no snapshot starts until
     * subscription. Frame files get the prefix startTime + "_", so startTime 3000 gives "3000_",
     * and quality is fixed at 70.
     */
    @Override
    public Observable<SnapshotFrame> getSnapshot(ClipVideoInfo clipVideoInfo, String path, String outputPath,
                                          int startTime, int duration, int targetCount,
                                          int targetWidth, int targetHeight) {
        MLog.info(TAG, "getSnapshot path = %s, output_path = %s, startTime = %s, " +
                        "duration = %s, count = %s width = %s, height =%s",
                path, outputPath, startTime, duration, targetCount, targetWidth, targetHeight);
        final long startTimeMills = System.currentTimeMillis();
        // Stops the holder's previous job and removes its output before this job's output
        // directory is cleared and reused.
        cancelSnapshot(clipVideoInfo);
        FileUtil.deleteDir(outputPath);
        MLog.debug(TAG, "%s isFileExist, %s", outputPath,
                FileUtil.isFileExist(outputPath));
        final VideoSnapshot processor = new VideoSnapshot();
        processor.setPath(path, outputPath);
        processor.setFileNamePrefix(startTime + "_");
        processor.setSnapshotCount(targetCount);
        processor.setSnapshotSize(targetWidth, targetHeight);
        processor.setQuality(70);
        return Observable.create(emitter ->
        {
            // Each subscription installs a new listener and then starts snapshotting on the same
            // processor instance.
            processor.setMediaListener(new SnapshotMediaListener(this, emitter, targetCount,
                    outputPath, processor, clipVideoInfo, startTimeMills));
            // realtime: startTime, duration
            processor.snapshot(startTime, duration);
            // The holder is updated after the snapshot starts, so cancelSnapshot can stop this job
            // and delete its output.
            clipVideoInfo.videoSnapshot = processor;
            clipVideoInfo.currentSnapshotOutputPath = outputPath;
        });
    }

    @Override
    public IMediaInfo getYCloudMediaInfo(String path) {
        // Serializes lookups and inserts on the HashMap cache, because callers include executor
        // threads.
        synchronized (mMediaInfoLock) {
            // Cache
            VideoMediaInfo info = mMediaInfoCache.get(path);
            if (info != null) {
                MLog.info(TAG, "getYCloudMediaInfo info=" + info.toString() + ", path:" + path);
            }
            if (info == null) {
                // The probe result is copied into a VideoMediaInfo; a null probe result stays
                // null.
                info = convertMediaInfo(MediaProbe.getMediaInfo(path, true));
                mMediaInfoCache.put(path, info);
                MLog.info(TAG, "getYCloudMediaInfo path:" + path + ", duration:" + (null == info ? -1.0 : (info.getDuration())));
            }
            return info;
        }
    }

    @Override
    public boolean isUploadVideo() {
        return mIsUploadVideo;
    }


    /**
     * With search false the current list comes back untouched. With search true a scan starts only
     * if none has run or the list is empty. The scan is asynchronous, so the returned list can
     * still be empty and fills in later, since it is the same instance the scanner writes to.
     */
    @Override
    public List<LocalMediaInfo> queryLocalVideo(boolean search) {
        MLog.info(TAG, "queryLocalVideo isSearch=" + search);
        if (!search) {
            return mLocalMediaInfos;
        }
        if (!mLocalVideoScanner.hasScanned() || mLocalMediaInfos.isEmpty()) {
            mLocalMediaInfos.clear();
            scanLocalVideos();
        }
        return mLocalMediaInfos;
    }

    @Override
    public Map<String, List<LocalMediaInfo>> queryLocalVideos(boolean search) {
        MLog.debug(TAG, "queryLocalVideos search=" + search);
        return null;
    }


    /**
     * Queues the scanner itself and then a separate postScan task, both with no delay.
     */
    @Override
    public void scanLocalVideos() {
        MLog.info(TAG, "scanLocalVideos");
        YYTaskExecutor.execute(mLocalVideoScanner, 0L);
        YYTaskExecutor.execute(() ->mLocalVideoScanner.postScan(), 0);
    }

    @Override
    public void setIsUpload(boolean isUpload) {
        mIsUploadVideo = isUpload;
    }

    /**
     * Only lowers the scanner's scanning flag; any exception is logged and swallowed.
     */
    @Override
    public void stopScanLocalVideos() {
        if (null != mLocalVideoScanner) {
            try {
                mLocalVideoScanner.setScanning(false);
                MLog.info(TAG, "stopScanLocalVideos");
            } catch (Exception e) {
                MLog.error(TAG, "stopScanLocalVideos() " + e.getMessage());
            }
        }
    }

    /**
     * Creates the output's parent directories, configures a VideoTranscoder with the app version
     * and speed, and registers it in mProcessMap before starting. Progress, errors and completion
     * are all sent as RecordEvent-wrapped MergeProgressEvents.
     */
    @Override
    public void transcodeVideo(String videoInfo, String output_path, int startTime,
                               int orientation, int videoWidth, int videoHeight, double videoTimeLen, double cropRate, float speed) {

        MLog.info(TAG, "transcodeVideo videoInfo=" + videoInfo + ", output_path=" + output_path);

        ensureParentDir(output_path);

        final String inputPath = videoInfo;
        com.ycloud.api.process.VideoTranscoder processor = new com.ycloud.api.process.VideoTranscoder();
        processor.setPath(videoInfo, output_path);
        processor.setYyVersion(VersionUtil.getLocalName(RuntimeInfo.sAppContext));
        processor.setSpeed(speed);
        // A crop range is set when either value is non-zero; both doubles are narrowed to float.
        if (videoTimeLen != 0 || cropRate != 0) {
            processor.setCropRange((float) videoTimeLen, (float) cropRate);
        }

        processor.setMediaListener(new IMediaListener() {
            @Override
            public void onError(int errorType, String error) {
                MLog.info(TAG, "transcodeVideo errorType=" + errorType + ", error = " + error);
                // Removing the entry on error or end keeps mProcessMap limited to jobs still
                // running.
                mProcessMap.remove(inputPath);
                tv.athena.core.sly.Sly.Companion.postMessage(
                        new RecordEvent(new MergeProgressEvent(true, errorType, error)));
            }

            @Override
            public void onProgress(float progress) {
                MLog.info(TAG, "transcodeVideo progress = " + progress);
                tv.athena.core.sly.Sly.Companion.postMessage(
                        new RecordEvent(new MergeProgressEvent(false, progress)));
            }

            @Override
            public void onEnd() {
                MLog.info(TAG, "transcodeVideo onEnd");
                mProcessMap.remove(inputPath);
                tv.athena.core.sly.Sly.Companion.postMessage(
                        new RecordEvent(new MergeProgressEvent(true, (int) Math.ceil(cropRate))));
            }

            @Override
            public void onExtraInfo(int key, String value) {
                HiicatReporter.INSTANCE.reportTranscodeResult(key, value);
            }
        });
        // Registered before transcode() starts, so a remove in the end or error callback finds the
        // entry. A second transcode of the same input replaces the first task's entry.
        mProcessMap.put(inputPath, TranscodeProcessTask.wrap(processor));
        processor.transcode();
    }

    @Override
    public boolean uploadCameraVideo(VideoInfo videoInfo, CameraUploadShareListener listener) {
        return false;
    }

    @Override
    public void uploadFailedVideoInfo(VideoInfo videoInfo) {

    }

    @Override
    public void addFuncAlertEvent(AlertEvent.AlertEventErrorType errorType, int code, String msg) {
    }

    @Override
    public String createVideoScreenShot(String videoInfo, int quality) {
        return null;
    }

    @Override
    public String createVideoScreenShotSDK(String path, int v) {
        return null;
    }

    @Override
    public void cutMusicByTime(String srcFile, String dstFile, double startTime, double durationTime){

    }

    @Override
    public boolean deleteLocalVideo(String videoInfo) {
        return false;
    }

    @Override
    public boolean deleteLocalWork(String pathToDelete) {
        return false;
    }

    @Override
    public boolean deleteTalkSongLocalVideo(String videoInfo) {
        return false;
    }

    @Override
    public VideoInfo getLocalVideoInfoByVideoId(String videoInfo) {
        return null;
    }

    @Override
    public Map<String, VideoInfo> getLocalVideoInfos(boolean search) {
        return null;
    }

    @Override
    public VideoInfo getLocalVideoWorkByVideoId(String videoInfo) {
        return null;
    }

    @Override
    public Map<String, VideoInfo> getLocalVideoWorks() {
        return null;
    }

    @Override
    public File getScreenDir() {
        return null;
    }

    @Override
    public boolean isLoadingVideo() {
        return false;
    }

    @Override
    public void queryScriptLocalVideoInfos() {
    }

    @Override
    public void reqCheckTextLegality(SparseArray<String> textArray) {
    }

    @Override
    public void requestCameraVideoStatus(List<String> videoId, int mod) {
    }

    @Override
    public void saveLocalVideoInfo(VideoInfo videoInfo) {
    }

    @Override
    public void saveLocalVideoWork(VideoInfo videoInfo) {
    }

    @Override
    public void saveLocalVideoWorks() {
    }

    @Override
    public void saveOfficialResource(OfficialResourceInfo officialResourceInfo) {
    }

    @Override
    public void setDefaultImage(int imageResId) {
    }

    @Override
    public List<VideoInfo> sortLocalVideoInfos(List<VideoInfo> videoInfoList) {
        return null;
    }

    /**
     * A bare file name has no parent and is skipped; the result of mkdirs is not checked.
     */
    private void ensureParentDir(String path) {
        File parentFile = new File(path).getParentFile();
        if (null != parentFile) parentFile.mkdirs();
    }

    /////////////////////////////////////////// INTERNAL ////////////////////////////////////////////

    private VideoMediaInfo convertMediaInfo(MediaInfo info) {
        if (info == null) {
            return null;
        }
        VideoMediaInfo transform = new VideoMediaInfo();
        transform.filename = info.filename;
        transform.formatName = info.formatName;
        transform.duration = info.duration;
        transform.size = info.size;
        transform.bitRate = info.bitRate;
        transform.streamCount = info.streamCount;
        transform.videoCodecName = info.videoCodec;
        transform.width = info.width;
        transform.height = info.height;
        transform.frameRate = info.frameRate;
        transform.videoBitRate = info.videoBitRate;
        transform.totalFrame = info.totalFrame;
        transform.videoRotate = info.rotation;
        transform.audioCodecName = info.audioCodecName;
        transform.sampleRate = info.sampleRate;
        transform.channels = info.channels;
        transform.audioBitRate = info.audioBitRate;
        return transform;
    }

    /**
     * Holds transcode tasks keyed by input path and snapshot tasks keyed by export path, so two
     * jobs on the same path overwrite each other's entry.
     */
    private Map<String, TranscodeTask> mProcessMap = new HashMap<>();

    /**
     * Snapshots the whole exported file from time 0, at the probed width and height, into
     * VideoInfo.getRecordSnapshotDir() with prefix "1_" and skip frames. The job is tracked in
     * mProcessMap, announced by CameraEvent and released off the callback thread.
     */
    private void captureMultiSnapshot(VideoInfo videoInfo, int skip, int skipPix, int quality) {
        final long startTime = System.currentTimeMillis();
        MLog.info(TAG, "captureMultiSnapshotSDK begin videoInfo = " + videoInfo);

        final String exportPath = videoInfo.mExportUrl;
        ICameraCore iCameraCore = tv.athena.core.axis.Axis.INSTANCE.getService(ICameraCore.class);
        final IMediaInfo info = iCameraCore.getYCloudMediaInfo(exportPath);
        // Without probe data no snapshot starts and no CameraEvent is posted.
        if (null == info) {
            MLog.error(TAG, "captureMultiSnapshotSDK info == null ");
            return;
        }
        final VideoSnapshot snapshotAction = new VideoSnapshot();
        final String snapshotDir = VideoInfo.getRecordSnapshotDir();
        snapshotAction.setPath(exportPath, snapshotDir);

        snapshotAction.setFileNamePrefix("1_");
        snapshotAction.setSnapshotCount(skip);
        snapshotAction.setSnapshotSize(info.getWidth(), info.getHeight());
        snapshotAction.setQuality(70);
        MLog.info(TAG, "captureMultiSnapshotSDK count = " + skip);
        snapshotAction.setMediaListener(new IMediaListener() {

            @Override
            public void onError(int errorType, String error) {
                MLog.info(TAG, "captureMultiSnapshotSDK error = " + error);
                mProcessMap.remove(exportPath);
                // On failure only videoType "4" gets a CameraEvent; for other types no event is
                // sent.
                if ("4".equals(videoInfo.videoType)) {
                    tv.athena.core.sly.Sly.Companion.postMessage(new CameraEvent());
                }
                // The processor is released on an executor task rather than inside its own
                // callback.
                YYTaskExecutor.execute(() -> {
                    snapshotAction.release();
                });
            }

            @Override
            public void onProgress(float progress) {
                MLog.info(TAG, "captureMultiSnapshotSDK progress = " + progress);
            }

            @Override
            public void onEnd() {
                // The jpg files are listed only to log how many were written.
                final File[] resultFiles = (new File(snapshotDir)).listFiles((dir, name) -> name.endsWith(".jpg"));
                MLog.info(TAG, "captureMultiSnapshotSDK onEnd() cost time=%s, output_path = %s size = %s"
                        , System.currentTimeMillis() - startTime, snapshotDir, null != resultFiles ? resultFiles.length : 0);

                mProcessMap.remove(exportPath);
                tv.athena.core.sly.Sly.Companion.postMessage(new CameraEvent());
                YYTaskExecutor.execute(() -> {
                    snapshotAction.release();
                });
            }

            @Override
            public void onExtraInfo(int key, String value) {
                HiicatReporter.INSTANCE.reportTranscodeResult(key, value);
            }
        });
        mProcessMap.put(exportPath, SnapshotProcessTask.wrap(snapshotAction));
        // 0.0 starts the snapshot at the beginning of the file.
        snapshotAction.snapshot(0.0);
    }


    /**
     * Local video list scanner and parser
     */
    private LocalVideoScanner mLocalVideoScanner;

    /**
     * Bound to the main looper; genearteScreenShotAndVideoInfo posts listener callbacks through
     * it, and the scanner receives it as well.
     */
    private Handler mMainHandler;

    /**
     * The scanner gets this same list, and queryLocalVideo returns it directly, so callers see
     * later updates. A synchronizedList still needs manual locking while it is iterated.
     */
    private List<LocalMediaInfo> mLocalMediaInfos = Collections.synchronizedList(new ArrayList<LocalMediaInfo>());
}
