/*
 * Publishes one local video in three stages. First it checks the network and the files. Then it
 * uploads the cover and video files through UploadService, using OSS parameters taken from
 * preloadParams or fetched from the server. Last it posts the video metadata to get a resource id.
 * Each stage reports through onStatus, which drives the flow: STATUS_UPLOAD_FINISH,
 * STATUS_VIDEOINFO_UPLOAD and STATUS_PUBLISH_FINISH each start the next step, and STATUS_ERROR
 * stops the timeout and calls onError. The video and its ExposePrivate are changed in place and
 * saved to LocalVideoStore, once when the URLs arrive and again when the id arrives.
 */
package com.bi.minivideo.expose.sticker;

import android.os.Bundle;

import androidx.annotation.CallSuper;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.bi.basesdk.util.NetworkUtils;
import com.bi.minivideo.expose.ExposeTask;
import com.bi.minivideo.opt.ExposePrivate;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.opt.LocalVideoStore;
import com.bi.minivideo.upload.UploadService;
import com.bi.minivideo.upload.data.OssInfoBean;
import com.bi.minivideo.upload.data.OssUploadParams;
import com.bi.minivideo.upload.data.PublishVideoParams;
import com.bi.minivideo.upload.data.VideoInfoUploadRespBean;
import com.bi.minivideo.upload.oss.OssUploadManager;
import com.ycloud.toolbox.sys.DeviceUtils;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.CollectionsHelper;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import tv.athena.klog.api.KLog;

/**
 * 负责视频上传和处理状态返回
 */
public class VideoPublishTask extends ExposeTask {
    private static final String TAG = VideoPublishTask.class.getSimpleName();

    /**
     * Cached upload parameters. run uses them only when the security token, the file name list and
     * the URL list are all non-empty; otherwise it fetches fresh parameters.
     */
    private OssUploadParams preloadParams;

    /**
     * Export record of the video, taken once in the constructor; upload results and modify
     * timestamps are written onto it.
     */
    private ExposePrivate expose;
    private LocalVideoStore localVideoStore;

    // 发布类型, 为2时按类型2获取上传参数
    private int publishType;

    /**
     * Handle of the 120-second upload timeout. It is kept apart from disposables so that progress
     * can cancel it alone.
     */
    private Disposable timeoutDisposable;
    /**
     * Holds the server requests so onSuccess can dispose them together; after that, any item later
     * added to a disposed CompositeDisposable is disposed at once.
     */
    private CompositeDisposable disposables;

    protected VideoPublishTask(LocalVideo video) {
        super(video);
        expose = video.expose.getTarget();
        localVideoStore = LocalVideoStore.getInstance();
        disposables = new CompositeDisposable();
    }

    /**
     * The checks run in order, and any failure sends STATUS_ERROR with an empty Bundle before
     * STATUS_START is ever sent: network, then a duration under 1.9 (1.8 fails, 1.9 passes), then
     * the cover file, then the video file at expose.dst.
     */
    @Override
    public void run() {
        // 中途被cancel掉了,直接返回即可
        if (isCancelled()) {
            MLog.error(TAG, "cancel");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            MLog.error(TAG, "network invailiable!");
            onStatus(STATUS_ERROR, new Bundle());
            return;
        }

        if (expose.duration < 1.9f) {
            MLog.error(TAG, "expose.upDuration < 2 Dur:" + expose.upDuration);
            onStatus(STATUS_ERROR, new Bundle());
            return;
        }

        final String cover = expose.cover;
        if (FP.empty(cover) || !new File(cover).exists()) {
            MLog.error(TAG, "cover is empty! Cover: " + cover);
            onStatus(STATUS_ERROR, new Bundle());
            return;
        }

        final String src = expose.dst;
        if (FP.empty(src) || !new File(src).exists()) {
            MLog.error(TAG, "src is empty! SRC: " + src);
            onStatus(STATUS_ERROR, new Bundle());
            return;
        }

        // Checked again because a cancel may arrive during the file checks; a cancelled task
        // returns without sending any status.
        if (isCancelled()) {
            MLog.error(TAG, "cancel");
            return;
        }
        onStatus(STATUS_START, new Bundle()); // 开始上传

        // For example, cached params with a token but an empty urlList count as no cache, so
        // queryUploadParams runs.
        boolean hasCache = !((preloadParams == null)
                || FP.empty(preloadParams.securityToken)
                || CollectionsHelper.isNullOrEmpty(preloadParams.fileNameList)
                || CollectionsHelper.isNullOrEmpty(preloadParams.urlList));

        // 如果没有缓存
        if (!hasCache) {
            MLog.info(TAG, "mPreLoadParams is Unusable , need queryUploadParams ");
            queryUploadParams();
        } else { // 直接调用上传
            uploadFiles(preloadParams);
        }
    }

    @Override
    public void onProgress(int process) {
        super.onProgress(process);
        // 收到进度即取消2分钟的超时计时
        cancelTimeoutTimer();

    }

    @Override
    @CallSuper
    public void onSuccess(Bundle data) {
        super.onSuccess(data);
        MLog.info(TAG, "onSuccess:" + data);
        // Stops any pending Rx requests once publishing has finished.
        disposables.dispose();
    }

    @Override
    @CallSuper
    public void onStatus(int status, Bundle bundle) {
        super.onStatus(status, bundle);
        // super.onStatus runs first so the base class sees every status; after a cancel, none of
        // the follow-up steps below run.
        if (isCancelled()) {
            return;
        }
        if (status == STATUS_START) { // 开始上传
            MLog.info(TAG, "onStatus STATUS_START id:" + video.id);
            video.modify = expose.modify = System.currentTimeMillis();
            onCancel();
        } else if (status == STATUS_ERROR) { // 上传错误/其他错误
            MLog.info(TAG, "onStatus STATUS_ERROR id:" + video.id);
            video.modify = expose.modify = System.currentTimeMillis();
            abortUpload();
        } else if (status == STATUS_UPLOAD_FINISH) { // 上传成功
            MLog.info(TAG, "onStatus STATUS_UPLOAD_FINISH id:" + video.id);
            onUploadFinished(bundle);
        } else if (status == STATUS_VIDEOINFO_UPLOAD) { // 信息上传
            MLog.info(TAG, "onStatus STATUS_VIDEOINFO_UPLOAD id:" + video.id);
            onVideoInfoUploaded(bundle);
        } else if (status == STATUS_PUBLISH_FINISH) { // 发布完成
            MLog.info(TAG, "onStatus STATUS_PUBLISH_FINISH id:" + video.id);
            video.modify = expose.modify = System.currentTimeMillis();
            onSuccess(bundle);
        }
    }

    /**
     * Relies on fileNameList index 0 naming the cover and index 1 naming the video, the same order
     * as filePathList built below; both files share one security token. The timer starts right
     * after the hand-off, so an upload that reports no progress within 120 seconds ends in
     * STATUS_ERROR.
     */
    private void uploadFiles(OssUploadParams params) {
        expose.upCoverFileName = params.fileNameList.get(0);
        expose.upCoverToken = params.securityToken;

        expose.upSrcFileName = params.fileNameList.get(1);
        expose.upSrcToken = params.securityToken;

        params.filePathList = new ArrayList<>(2);
        params.filePathList.add(expose.cover);
        params.filePathList.add(expose.dst);

        // 上传到SERVICE
        UploadService.startUpload(BasicConfig.getInstance().getAppContext(), resultReceiver, params);
        startTimeoutTimer();
    }

    /**
     * A null result Bundle from the upload service is treated as an error.
     */
    private void onUploadFinished(Bundle data) {
        if (data == null) {
            onStatus(STATUS_ERROR, new Bundle());
            return;
        }
        uploadVideoInfo(data);
    }

    /**
     * Stores the uploaded URLs and upload time on expose and saves the video before publishing, so
     * the saved record holds the URLs even if the metadata call fails.
     */
    private void uploadVideoInfo(Bundle data) {
        final int publishType = this.publishType;

        final String coverUrl = data.getString("key_cover_url");
        final String videoUrl = data.getString("key_video_url");
        final long bs2UploadTime = data.getLong("key_bs2_upload");

        MLog.info(TAG, "uploadVideoInfo mPublishType = %s, start videoUrl :%s", publishType, videoUrl);
        expose.bs2UploadTime = bs2UploadTime;
        expose.upSnapshotUrl = coverUrl;
        // A null video URL is stored as an empty string.
        expose.upResUrl = videoUrl == null ? "" : videoUrl;

        // 把url信息保存到本地
        localVideoStore.saveVideo(video);

        // Publishes with status 1 and version 2. The request runs on the io scheduler and the
        // reply is handled on the main thread.
        Observable<VideoInfoUploadRespBean> observable = OssUploadManager.getInstance().publishVideo(buildPublishParams(1, 2));
        disposables.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    final Bundle extras = new Bundle();
                    VideoInfoUploadRespBean.DataBean.ResultBean resultBean = bean.data;
                    // A reply without data carries only code and message, and is reported under
                    // status 39 instead of STATUS_VIDEOINFO_UPLOAD.
                    if (resultBean == null) {
                        extras.putString("message", bean.message);
                        extras.putInt("code", bean.code);
                        onStatus(39, extras);
                        MLog.error(TAG, "uploadVideoInfo onError! Code: %s Msg: %s ", bean.code, bean.message);
                        return;
                    }
                    MLog.info(TAG, "uploadVideoInfo onSuc:" + resultBean);
                    // These Bundle keys are the ones onVideoInfoUploaded reads back.
                    extras.putLong("resId", resultBean.resid);
                    extras.putString("message", bean.message);
                    extras.putInt("code", bean.code);
                    extras.putLong("status", resultBean.uploadedStatus);
                    onStatus(STATUS_VIDEOINFO_UPLOAD, extras);
                }, throwable -> {
                    throwable.printStackTrace();
                    MLog.error(TAG, "uploadVideoInfo onFail:" + throwable.getMessage());
                    onStatus(STATUS_ERROR, new Bundle());
                }));
    }

    /**
     * Checks the publish reply: a missing code reads as the -100 default, any code other than 0
     * fails, and a resId of 0 fails. For example, code 0 with resId 5001 stores 5001 on both the
     * video and expose, saves, then sends STATUS_PUBLISH_FINISH, which leads to onSuccess.
     */
    public void onVideoInfoUploaded(Bundle data) {
        if (data == null) {
            MLog.error(TAG, "onVideoInfoUpload extras = null!");
            onStatus(STATUS_ERROR, new Bundle());
            return;
        }
        final int code = data.getInt("code", -100);
        final String msg = data.getString("message", "");
        if (code == -100) {
            MLog.error(TAG, "onVideoInfoUpload no return code, error:" + msg);
            onStatus(STATUS_ERROR, new Bundle());
            return;
        }
        if (code != 0) {
            MLog.error(TAG, "onVideoInfoUpload error code:" + code + " msg:" + msg);
            onStatus(STATUS_ERROR, new Bundle());
            return;
        }
        final long resId = data.getLong("resId", 0);
        if (resId == 0) {
            MLog.error(TAG, "onVideoInfoUpload resId error code:" + code + " msg:" + msg + " resId:" + resId);
            onStatus(STATUS_ERROR, new Bundle());
            return;
        }

        // 更新 video 和 expose 的ID
        video.resId = resId;
        video.expose.getTarget().resId = resId;
        // 更新LocalVideo
        localVideoStore.saveVideo(video);
        onStatus(STATUS_PUBLISH_FINISH, data);
    }

    /**
     * Stops the timeout first so it cannot fire a second STATUS_ERROR after the task has already
     * failed.
     */
    private void abortUpload() {
        cancelTimeoutTimer();
        onError();
    }

    /**
     * Uses the type-2 OSS info request when publishType is 2, and maps the reply to
     * OssUploadParams. It uploads only when at least two file names come back, one for each file;
     * otherwise it reports a failure with a message.
     */
    private void queryUploadParams() {
        Observable<OssInfoBean> observable;
        if (publishType == 2) {
            observable = OssUploadManager.getInstance().fetchOssInfoForType(2);
        } else {
            observable = OssUploadManager.getInstance().fetchOssInfo();
        }
        disposables.add(observable.subscribeOn(Schedulers.io())
                .map(OssUploadParams::obtain)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(params -> {
                    if ((params == null) || params.fileNameList.size() < 2) {
                        reportFetchFailure("params is error!");
                        return;
                    }
                    uploadFiles(params);
                }, throwable -> {
                    reportFetchFailure(throwable.getMessage());
                    throwable.printStackTrace();
                }));
    }

    private void cancelTimeoutTimer() {
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            MLog.info(TAG, "onProgress disposable timer!");
            timeoutDisposable.dispose();
        }
    }

    /**
     * Flowable.timer emits on RxJava's computation scheduler, so the timeout's onStatus call runs
     * off the main thread.
     */
    private void startTimeoutTimer() {
        timeoutDisposable = Flowable.timer(120L, TimeUnit.SECONDS)
                .subscribe((Consumer<Long>) (tick) -> {
                    MLog.info(TAG, "timeoutStart Service upload time out!");
                    onStatus(STATUS_ERROR, new Bundle());
                });
    }

    /**
     * Builds the metadata request from expose fields, sending strings that FP.empty reports empty
     * as "". If the MD5 of the video file cannot be read, an empty MD5 is sent instead of failing.
     */
    private PublishVideoParams buildPublishParams(int status, int version) {
        PublishVideoParams.PublishLocationInfo info;
        info = new PublishVideoParams.PublishLocationInfo(expose.locationLongitude, expose.locationLatitude);

        String dstMd5 = "";
        try {
            dstMd5 = BinaryUtil.calculateBase64Md5(expose.dst);
        } catch (IOException e) {
            KLog.error(TAG, "get oss md5 error", e);
        }

        return new PublishVideoParams(
                nullToEmpty(expose.upResDesc),
                nullToEmpty(expose.upResUrl),
                nullToEmpty(expose.upSnapshotUrl),
                nullToEmpty(expose.upDpi),
                expose.upDuration,
                expose.upSize,
                version,
                nullToEmpty(expose.upVideoMd5),
                nullToEmpty(expose.upExtendInfo),
                DeviceUtils.getDeviceInfo(),
                status,
                nullToEmpty(expose.uploadWay),
                nullToEmpty(expose.templateId),
                expose.materialInfo,
                info, dstMd5, expose.needSaveLocal);
    }

    private String nullToEmpty(String str) {
        return FP.empty(str) ? "" : str;
    }

    /**
     * Unlike the other error paths, this one passes the message along in the Bundle under
     * "message".
     */
    private void reportFetchFailure(String msg) {
        MLog.error(TAG, "fetchUploadParamsFail   msg:" + msg);
        Bundle bundle = new Bundle();
        bundle.putString("message", msg);
        onStatus(STATUS_ERROR, bundle);
    }

}
