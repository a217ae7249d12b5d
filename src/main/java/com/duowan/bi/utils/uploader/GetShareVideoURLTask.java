/*
 * Turns a local video into a share page in two network steps. start checks the file and hands it
 * to the shared FileLoader for upload to the current user's video upload url. A non-empty parsed
 * url goes on to register, which sends the material id and that url as a proto request and passes
 * the page url and image url to the callback. Every failure in either step ends in onError, and
 * execute does the same as start.
 */
package com.duowan.bi.utils.uploader;

import android.text.TextUtils;

import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.duowan.bi.entity.MaterialVideoShareRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.VideoShareUploadRequest;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ResType;
import com.duowan.bi.utils.UploadResourceUtil;
import com.funbox.lang.wup.CachePolicy;

import java.io.File;

/**
 * Makes a share page for a made video: uploads the video, then registers it; the callback hears
 * the page's url and cover, or the failure.
 */
public class GetShareVideoURLTask {

    /**
     * Each path through start and register ends in one of these two calls.
     */
    public interface GetShareVideoURLCallback {
        void onSuccess(String url, String imageUrl);

        void onError();
    }

    private final String materialId;
    private final File videoFile;

    public GetShareVideoURLTask(String materialId, File videoFile) {
        this.materialId = materialId;
        this.videoFile = videoFile;
    }

    public void start(final GetShareVideoURLCallback callback) {
        // A null or missing file fails at once, synchronously, before any upload is started.
        if (videoFile == null || !videoFile.exists()) {
            callback.onError();
            return;
        }
        FileLoader.INSTANCE.uploadFile(videoFile.getAbsolutePath(), UploadResourceUtil.getUploadUrl(UserModel.getUid(), ResType.VIDEO),
                UploadResourceUtil.getUploadHeaders(), false, new IDownloadListener() {
                    @Override
                    public void onLoadingStarted(String url) {
                    }

                    @Override
                    public void onLoadingProgressUpdate(String url, int progress) {
                    }

                    @Override
                    public void onLoadingComplete(String url, String answer) {
                        // The raw server answer is reduced to the uploaded url, and an empty
                        // result counts as failure even though the transfer itself finished.
                        String videoUrl = CommonUtils.parseUploadResult(answer);
                        if (TextUtils.isEmpty(videoUrl)) {
                            callback.onError();
                        } else {
                            register(videoUrl, callback);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String url, String failMsg) {
                        callback.onError();
                    }
                });
    }

    public void execute(GetShareVideoURLCallback callback) {
        start(callback);
    }

    private void register(String videoUrl, final GetShareVideoURLCallback callback) {
        // The request is tagged with this task's hashCode, and its answer decides between the
        // callback's two outcomes.
        ProtoRequest.create(hashCode(), new VideoShareUploadRequest(materialId, videoUrl)).execute(CachePolicy.ONLY_NET, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                MaterialVideoShareRsp rsp = response.getResponse(VideoShareUploadRequest.class);
                // Success needs all three: a non-negative result code, a parsed response and a
                // non-empty page url; image_url is passed on as it is and may be empty.
                if (response.resultCode >= 0 && rsp != null && !TextUtils.isEmpty(rsp.url)) {
                    callback.onSuccess(rsp.url, rsp.image_url);
                } else {
                    callback.onError();
                }
            }
        });
    }
}
