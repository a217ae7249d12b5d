/*
 * Files go up in list order through one OSSClient built from the STS credentials, and each put
 * blocks until it is done. Progress comes from the SDK callback. Any exception while building the
 * client, reading the lists or putting a file ends the run with a single STATUS_ERROR.
 */
package com.bi.minivideo.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.bi.minivideo.expose.ExposeResultReceiver;
import com.bi.minivideo.expose.ICallback;
import com.bi.minivideo.upload.data.OssUploadParams;
import com.yy.mobile.util.log.MLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads the files of a publish (the cover, then the video) to OSS with the given credentials, one
 * publish after another on its own thread. It tells the receiver the progress (0..100 over both
 * files' bytes), then STATUS_UPLOAD_FINISH with the files' urls (key_cover_url, key_video_url) and
 * the milliseconds it took (key_bs2_upload), or STATUS_ERROR.
 */
public final class UploadService {
    private static final String TAG = "UploadService";
    /**
     * One thread serves all uploads, so a second startUpload waits in the queue until the earlier
     * publish has finished.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "video-upload");
        thread.setDaemon(true);
        return thread;
    });

    private UploadService() {
    }

    public static void startUpload(Context context, ResultReceiver receiver, OssUploadParams params) {
        worker.execute(() -> upload(context, receiver, params));
    }

    private static void upload(Context context, ResultReceiver receiver, OssUploadParams params) {
        long start = System.currentTimeMillis();
        try {
            OSSClient client = new OSSClient(context, params.endpoint,
                    new OSSStsTokenCredentialProvider(params.accessKeyId, params.accessKeySecret, params.securityToken),
                    new ClientConfiguration());
            // Sizes are read from the local files before any upload starts; a missing file counts
            // as 0 bytes, since File.length returns 0 for it.
            long total = 0;
            for (String path : params.filePathList) {
                total += new java.io.File(path).length();
            }
            long done = 0;
            for (int i = 0; i < params.filePathList.size(); i++) {
                // Names and paths are paired by index. OssUploadParams.obtain fills only the names
                // and urls, so the caller must add the local paths in the same order.
                PutObjectRequest put = new PutObjectRequest(params.bucket, params.fileNameList.get(i), params.filePathList.get(i));
                final long before = done;
                // Example: a 100,000-byte cover and a 900,000-byte video. At 450,000 bytes into
                // the video the percent is (100,000 + 450,000) * 100 / 1,000,000 = 55. The floor
                // of 1 avoids dividing by zero when both files are empty.
                final long all = Math.max(total, 1);
                put.setProgressCallback((request, current, size) -> progress(receiver, (int) ((before + current) * 100 / all)));
                client.putObject(put);
                done += new java.io.File(params.filePathList.get(i)).length();
            }
            Bundle extras = new Bundle();
            // Index 0 is the cover and index 1 the video, so fewer than two urls throws and ends
            // in the error branch.
            extras.putString("key_cover_url", params.urlList.get(0));
            extras.putString("key_video_url", params.urlList.get(1));
            extras.putLong("key_bs2_upload", System.currentTimeMillis() - start);
            status(receiver, ICallback.STATUS_UPLOAD_FINISH, extras);
        } catch (Exception e) {
            MLog.error(TAG, "upload failed: " + e);
            Bundle extras = new Bundle();
            // A null exception message is sent as the text "null".
            extras.putString("message", String.valueOf(e.getMessage()));
            status(receiver, ICallback.STATUS_ERROR, extras);
        }
    }

    private static void progress(ResultReceiver receiver, int percent) {
        Bundle data = new Bundle();
        data.putInt(ExposeResultReceiver.VALUE_PROGRESS, percent);
        receiver.send(ExposeResultReceiver.RESULT_PROGRESS, data);
    }

    private static void status(ResultReceiver receiver, int status, Bundle extras) {
        Bundle data = new Bundle();
        data.putInt(ExposeResultReceiver.VALUE_STATUS, status);
        data.putBundle(ExposeResultReceiver.VALUE_EXTRAS, extras);
        receiver.send(ExposeResultReceiver.RESULT_STATUS, data);
    }
}
