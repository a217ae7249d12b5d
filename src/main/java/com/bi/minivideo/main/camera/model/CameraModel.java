/*
 * Process-wide camera state: a lazily created singleton that tracks the current draft id, caches
 * one VideoFilter and concatenates recorded clips. The constructor subscribes the instance to Sly,
 * so onDBChange can move draftId to a replacement draft. concatVideo runs VideoConcat and reports
 * progress, errors and completion by posting MergeProgressEvent messages. clearData resets both
 * the draft id and the cached filter.
 */
package com.bi.minivideo.main.camera.model;

import android.content.Context;

import com.bi.basesdk.SingletonHolder;
import com.bi.basesdk.util.StringUtils2;
import com.bi.minivideo.main.camera.record.event.MergeProgressEvent;
import com.bi.minivideo.opt.DBChangeEvent;
import com.bi.utils.HiicatReporter;
import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.VideoConcat;
import com.ycloud.mediaprocess.VideoFilter;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.KLog;

/**
 * 拍摄页middle层
 * 用于存放单例变量和订阅消息,适配逻辑
 */
public class CameraModel implements ICamera {

    private static SingletonHolder<CameraModel> instanceHolder = new SingletonHolder<CameraModel>() {
        @Override
        protected CameraModel create() {
            return new CameraModel();
        }
    };
    /**
     * -1 means no draft is selected, and clearData restores this value.
     */
    private long draftId = -1L;

    public static CameraModel getInstance() {
        return instanceHolder.get();
    }

    public long getDraftId() {
        return draftId;
    }

    @Override
    public void clearData() {
        draftId = -1L;
        filter = null;
    }

    @Override
    public void clearFilter() {
        filter = null;
    }

    @Override
    public void concatVideo(Context context, final List<String> videosPathArray, String outputFile, final String musicPath, final boolean notifyResult) {
        MLog.info("CameraModel", "concatVideo outputFile=" + outputFile + ",videosPathArray=" + videosPathArray + ", musicPath= " + musicPath);
        // Returns early on a null list without posting any MergeProgressEvent, so receivers
        // waiting for a merge result get nothing.
        if (videosPathArray == null) {
            MLog.info("CameraModel", "concatVideo  return");
            return;
        }

        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        VideoConcat videoMerge = new VideoConcat(context, (ArrayList<String>) videosPathArray, outputFile);
        // Music is attached only when the path is non-empty and the file exists; otherwise the
        // clips are joined without it and no error is reported.
        if (!StringUtils2.isEmpty(musicPath)) {
            if (FileUtil.isFileExist(musicPath)) {
                videoMerge.setBackgroundMusic(musicPath);
            }
        }
        // The progress, error and end callbacks each stamp notifyResult onto the
        // MergeProgressEvent they post; onExtraInfo only reports to HiicatReporter.
        videoMerge.setMediaListener(new IMediaListener() {
            @Override
            public void onProgress(float progress) {
                MergeProgressEvent event = new MergeProgressEvent(false, progress);
                event.notifyResult = notifyResult;
                Sly.Companion.postMessage(event);
            }

            @Override
            public void onError(final int errCode, final String errMsg) {
                MLog.error("CameraModel", "onMergeError =" + errMsg);
                MergeProgressEvent event = new MergeProgressEvent(true, errMsg);
                event.notifyResult = notifyResult;
                Sly.Companion.postMessage(event);
            }

            @Override
            public void onExtraInfo(int type, String des) {
                HiicatReporter.INSTANCE.reportTranscodeResult(type, des);
            }

            @Override
            public void onEnd() {
                MergeProgressEvent event = new MergeProgressEvent(true, 0);

                event.notifyResult = notifyResult;
                Sly.Companion.postMessage(event);
            }
        });
        videoMerge.execute();

    }


    private VideoFilter filter;

    @Override
    public VideoFilter getFilter() {

        // Created lazily with the application context, then returned on every call until clearData
        // or clearFilter drops it.
        if (filter == null) {
            filter = new VideoFilter(BasicConfig.getInstance().getAppContext());
            return filter;
        } else {
            return filter;
        }
    }

    private CameraModel() {
        // Subscribing here means the singleton receives DBChangeEvent from the moment it is
        // created; this class never unsubscribes it.
        Sly.Companion.subscribe(this);
    }

    public void setDraftId(long draftId) {
        MLog.info("CameraModel", "mDraftId: %d ->draftId %d", this.draftId, draftId);
        this.draftId = draftId;
    }

    @MessageBinding
    public void onDBChange(DBChangeEvent event) {
        // Events missing either draft are ignored, so the id comparison below never dereferences
        // null.
        if (event == null || event.newDraft == null || event.oldDraft == null) {
            return;
        }
        // Only a replacement of the draft this model holds is followed: with draftId 5, an event
        // from old 5 to new 9 sets it to 9, while old 7 leaves it at 5.
        if (draftId == event.oldDraft.id) {
            draftId = event.newDraft.id;
            KLog.info("CameraModel", "Draft Id Update %s -> %s", event.oldDraft.id, event.newDraft.id);
        }
    }

}
