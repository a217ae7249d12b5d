/*
 * Exports a stored LocalVideo by id and, when asked with the upload dialog, publishes it
 * afterwards. export saves the requested ref. startExport then copies the recording and editing
 * settings into the video's expose record and queues a VideoExportTask on the one
 * ExposeHandlerThread. ExportCallback turns the task's progress and status into ExposeEvents
 * posted through Sly. Status 20 marks the video done and, for ref 3, queues a VideoPublishTask on
 * the same thread, whose PublishCallback posts events and advances PublishObject. exportingId is
 * the shared state that isExporting reads; export starts the service itself if needed.
 */
package com.bi.minivideo.expose;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.bi.baseapi.service.expose.ExposeEvent;
import com.bi.baseapi.service.expose.IExposeService;
import com.bi.minivideo.expose.export.VideoExportTask;
import com.bi.minivideo.expose.publish.PublishObject;
import com.bi.minivideo.expose.publish.Request;
import com.bi.minivideo.expose.sticker.VideoPublishTask;
import com.bi.minivideo.opt.ExposePrivate;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.opt.LocalVideoStore;
import com.bi.utils.HiicatReporter;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 在后台线程中导出本地视频，并通过事件上报导出进度和状态
 */
public class ExposeServiceImpl extends IExposeService {
    /**
     * isExporting treats any id at or below 0 as "no export".
     */
    private static long NO_ID = -1;

    /**
     * Assigned in start(), so every method that uses it relies on ensureRunning or start having
     * run.
     */
    LocalVideoStore videoManager;

    /**
     * Set when export begins; reset to NO_ID when the video is missing or the export callback
     * reports status 20 or 19.
     */
    private long exportingId = NO_ID;

    /**
     * Saved and cleared after a successful export when its from is 1.
     */
    LocalVideo pendingVideo;

    /**
     * A single looper thread, so export and publish tasks run one after another in enqueue order.
     */
    ExposeHandlerThread<ExposeTask> exportTask;

    /**
     * Wall-clock time in ms at which the last export reported status 20.
     */
    long lastExportEndTime;

    @Override
    public boolean isExporting() {
        if (exportingId <= 0) {
            return false;
        }
        LocalVideo localVideo = videoManager.getVideo(exportingId);
        if (localVideo == null) {
            return false;
        }
        // stage 49 是导出阶段
        return localVideo.stage == 49 && localVideo.status < 2;
    }

    @Override
    public synchronized void start(Context context) {
        // 1 表示已经在运行
        if (getState() == 1) {
            return;
        }
        super.start(context);


        videoManager = LocalVideoStore.getInstance();

        // A new thread is made on each start because a Thread object cannot be started twice.
        exportTask = new ExposeHandlerThread<>();
        exportTask.start();
    }

    @Override
    public synchronized void stop() {
        super.stop();

        if (exportTask != null) {
            // Only quits once the looper exists; tasks already queued and due still run first.
            exportTask.stopSafely();
        }


        com.ycloud.api.process.MediaProbe.release();
    }

    /**
     * Starts the service when export is called before it was started.
     */
    private void ensureRunning() {
        // State 1 means running, as in start().
        if (getState() != 1) {
            start(BasicConfig.getInstance().getAppContext());
        }
    }

    /**
     * The picture's EXIF orientation in degrees; 0 when the file cannot be read or is not
     * turned by 90, 180 or 270.
     */
    public static int getImageRotation(String path) {
        ExifInterface exifInterface = null;
        try {
            // An IOException leaves exifInterface null, so the result falls through to 0.
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientation = "0";
        if (exifInterface != null) {
            int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Example: a tag of ORIENTATION_ROTATE_180 gives "180" and then 180 below; normal,
            // flipped or transposed tags give "0".
            orientation = tag == ExifInterface.ORIENTATION_ROTATE_90 ? "90"
                    : tag == ExifInterface.ORIENTATION_ROTATE_180 ? "180"
                    : tag == ExifInterface.ORIENTATION_ROTATE_270 ? "270" : "0";
        }
        if (TextUtils.isEmpty(orientation)) {
            orientation = "0";
        }
        int degree = 0;
        // The string always matches one of the four cases, so degree is always one of 0, 90, 180
        // or 270.
        switch (orientation) {
            case "0":
                degree = 0;
                break;
            case "90":
                degree = 90;
                break;
            case "180":
                degree = 180;
                break;
            case "270":
                degree = 270;
                break;
        }
        return degree;
    }


    /**
     * Returns false only when no video is stored under the id; otherwise it returns true as soon
     * as the export task is queued, before the task runs.
     */
    @Override
    public synchronized boolean export(String owner, long id, boolean showUploadDialog) {
        MLog.info("ExposeServiceImpl", "export id=" + id + " owner=" + owner);
        MLog.info("ExposeServiceImpl", "export [id:%d]", id);

        // The service may not have been started yet; this also makes videoManager available.
        ensureRunning();
        long current = System.currentTimeMillis();

        // Set before the lookup so that isExporting already reports this id during the export.
        this.exportingId = id;

        LocalVideo video = videoManager.getVideo(id);
        if (video == null) {
            MLog.error("ExposeServiceImpl", "video null");
            this.exportingId = NO_ID;
            return false;
        }

        // ref 3 makes ExportCallback publish after success; ref is also copied into
        // expose.localExport by startExport.
        if (showUploadDialog) {
            video.ref = 3;
        } else {
            video.ref = 1;
        }
        // Saved now so the chosen ref is stored before the export runs.
        videoManager.saveVideo(video);

        final int from = video.from;
        ICallback callback = new ExportCallback(video);
        startExport(video, callback);

        return true;
    }


    /**
     * Bound to one video; its status handling updates the service's exportingId, pendingVideo and
     * lastExportEndTime.
     */
    private class ExportCallback implements ICallback {
        private final LocalVideo video;

        ExportCallback(LocalVideo video) {
            this.video = video;
        }

        @Override
        public void onProgress(int percent) {
            MLog.info("ExposeServiceImpl", "progress " + percent);
            ExposeEvent event = new ExposeEvent();
            event.videoId = video.id;
            event.stage = video.stage;
            // Progress events always carry status 18, with the percent in progress.
            event.status = 18;
            event.progress = percent;
            tv.athena.core.sly.Sly.Companion.postMessage(event);
        }

        @Override
        public void onStatus(int status, Bundle extras) {
            ExposeEvent event = new ExposeEvent();
            event.videoId = video.id;
            event.stage = video.stage;
            event.status = status;
            tv.athena.core.sly.Sly.Companion.postMessage(event);

            // Status 20 finishes the export: the video gets stage 49 and status 3, the export id
            // is cleared and publishing may follow; status 19 only clears the export id.
            if (status == 20) {
                video.stage = 49;
                video.status = 3;
                videoManager.saveVideo(video);

                if (pendingVideo != null && pendingVideo.from == 1) {
                    videoManager.saveVideo(pendingVideo);
                    pendingVideo = null;
                }

                exportingId = NO_ID;
                lastExportEndTime = System.currentTimeMillis();
                // Asked for with the upload dialog (the editor's post): the exported video is published.
                if (video.ref == 3) {
                    startPublish(video);
                }
            } else if (status == 19) {
                exportingId = NO_ID;
            }
        }
    }

    /**
     * Uploads the exported video and its cover and publishes them; each level of the publish is
     * posted as an ExposeEvent (status ICallback.STATUS_*) and drives PublishObject's progress.
     */
    private void startPublish(LocalVideo video) {
        ExposePrivate expose = video.expose.getTarget();
        // The upload duration is taken from the export; File.length gives 0 when dst does not
        // exist.
        expose.upDuration = expose.duration;
        expose.upSize = new File(expose.dst).length();
        videoManager.saveVideo(video);
        Request.setCurrent(new Request(video, false, true, 0));
        ExposeTask task = new VideoPublishTask(video) {
        };
        task.setCallback(new PublishCallback(video));
        // Queued on the export thread, so it runs after any task queued before it.
        exportTask.enqueue(task);
    }

    /**
     * Static, so it touches no service state; publish progress is only logged.
     */
    private static class PublishCallback implements ICallback {
        private final LocalVideo video;

        PublishCallback(LocalVideo video) {
            this.video = video;
        }

        @Override
        public void onProgress(int percent) {
            MLog.info("ExposeServiceImpl", "publish progress " + percent);
        }

        @Override
        public void onStatus(int status, Bundle extras) {
            ExposeEvent event = new ExposeEvent();
            event.videoId = video.id;
            event.stage = video.stage;
            event.status = status;
            tv.athena.core.sly.Sly.Companion.postMessage(event);
            // Each reported status also moves PublishObject to that level.
            PublishObject.INSTANCE.postLevelProgress(status);
        }
    }

    /**
     * Stage 49 with status 0 makes isExporting true for this video while the task waits or runs.
     */
    private void startExport(LocalVideo video, ICallback callback) {
        final long startTime = System.currentTimeMillis();
        video.stage = 49;
        video.status = 0;

        video.expose.getTarget().cover = video.record.getTarget().mCoverPath;
        video.expose.getTarget().src = video.record.getTarget().src;
        // The capture duration is divided by 1000, so 15300 becomes 15.3f.
        video.expose.getTarget().duration = video.record.getTarget().mCaptureDuration / 1000f;
        video.expose.getTarget().filter = video.edit.getTarget().filter;
        video.expose.getTarget().filterName = video.edit.getTarget().effectName;
        video.expose.getTarget().magicSound = video.edit.getTarget().magicSound;
        video.expose.getTarget().music = video.edit.getTarget().musicPath;
        video.expose.getTarget().musicId = video.edit.getTarget().musicId;
        video.expose.getTarget().musicBeatConfig = video.edit.getTarget().beatConfigPath;
        video.expose.getTarget().videoRate = video.edit.getTarget().mVideoRate;
        video.expose.getTarget().musicRate = video.edit.getTarget().mMusicRate;
        video.expose.getTarget().musicStartTime = video.edit.getTarget().mMusicStartTime;
        video.expose.getTarget().musicSource = video.edit.getTarget().mMusicSource;
        video.expose.getTarget().backMusicPath = video.edit.getTarget().mBackMusicPath;
        video.expose.getTarget().mLocalMusic = video.edit.getTarget().mLocalMusic;
        video.expose.getTarget().magicAudioPath = video.edit.getTarget().mMagicAudioPath;
        video.expose.getTarget().magicAudioStartTime = video.edit.getTarget().mMagicAudioStartTime;

        // Example: a speed mode of 4 or more gives true, 3 gives false.
        video.expose.getTarget().highQuality = video.record.getTarget().mSpeedMode >= 4;
        video.expose.getTarget().waterMarkNick = "";
        // ref is 1 or 3 as set by export.
        video.expose.getTarget().localExport = video.ref;
        // The cover picture's EXIF rotation, 0 when it cannot be read.
        video.expose.getTarget().miniAppCoverRotateAngle = getImageRotation(video.record.getTarget().mCoverPath);
        // Saved before queueing so the task sees the filled expose record.
        videoManager.saveVideo(video);
        ExposeTask task = new VideoExportTask(video) {
            @Override
            public void onSuccess(Bundle extras) {
                super.onSuccess(extras);

                // Status 3 marks success in storage before the callback's status 20 handling saves
                // again.
                video.status = 3;
                videoManager.saveVideo(video);

                // Set after the save above, so it is stored only by a later saveVideo.
                video.expose.getTarget().exportTime = System.currentTimeMillis() - startTime;
                Map<String, String> params = new HashMap<>();
                HiicatReporter.INSTANCE.reportEvent(HiicatReporter.Hiicat_EventType.EXPORT_RECORD_VIDEO_SUCCESS, params);
                // Performance is reported in seconds: 2500 ms gives 2.5.
                HiicatReporter.INSTANCE.reportPerformance(HiicatReporter.Hiicat_PerformanceType.EXPORT_RECORD_VIDEO, (System.currentTimeMillis() - startTime) / 1000.0);
            }
            @Override
            public void onError() {
                super.onError();

                // Status 2 marks a failed export.
                video.status = 2;
                videoManager.saveVideo(video);
            }

            @Override
            public void onCancel() {
                super.onCancel();

                // Status 1 marks a cancelled export.
                video.status = 1;
                videoManager.saveVideo(video);
            }
        };
        task.setCallback(callback);
        // If the thread's looper is not ready yet, the task waits in pendingTasks.
        exportTask.enqueue(task);
    }
}
