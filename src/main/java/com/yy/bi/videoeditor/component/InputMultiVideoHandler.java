/*
 * Replaces the template's multi-video slots with the user's picked items on a TaskExecutor worker
 * thread, one slot at a time. MP4 items are copied into the slot, or transcoded first when their
 * codec is not h264; other items are turned into a video by ImageToVideoProcessor. Asynchronous
 * transcoding and encoding are made blocking with a CountDownLatch so slots run in order. Failed
 * copies, transcodes and encodes report through listener.onError and set the shared itemFailed
 * flag, which stops the loop and keeps handleOrNext from being called.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.dralavo.commonutil.thread.TaskExecutor;
import com.ycloud.api.config.ImageSegment;
import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.ImageToVideoProcessor;
import com.ycloud.api.process.MediaInfo;
import com.ycloud.api.process.MediaProbe;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.util.VideoTranscodeHelper;
import com.yy.bi.videoeditor.utils.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import tv.athena.klog.api.KLog;

public class InputMultiVideoHandler extends InputComponentHandler<InputMultiVideoComponent> {

    private Context appContext;
    private String resDir;
    /**
     * Written by copy and transcode failures and by the encoder's error callback, and read by the
     * worker loop; volatile makes each write visible across threads.
     */
    private volatile boolean itemFailed;

    public InputMultiVideoHandler(Context context, String resDir) {
        super();
        appContext = context.getApplicationContext();
        this.resDir = resDir;
    }

    /**
     * Each exception type gets its own suffix, (1) for a missing file, (2) for other I/O errors,
     * (3) for anything else, so reports show where the copy failed.
     */
    private void copyVideo(@NonNull InputMultiVideoComponent component, OnHandleListener listener, InputBean inputBean, String videoPath, File destFile) {
        try {
            FileUtils2.copyFile(new File(videoPath), destFile);
        } catch (FileNotFoundException e) {
            itemFailed = true;
            listener.onError(component,
                    new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(1)", e));
        } catch (IOException e) {
            itemFailed = true;
            listener.onError(component,
                    new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(2)", e));
        } catch (Exception e) {
            itemFailed = true;
            listener.onError(component,
                    new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(3)", e));
        }
    }

    @Override
    void handleBySelf(@NonNull final InputMultiVideoComponent component, OnHandleListener listener) {
        final InputBean inputBean = component.getInputBean();
        final List<UriResource> resources = component.getResourceItems();
        // With no picked items nothing is replaced and the chain continues at once.
        if (resources == null) {
            handleOrNext(component, listener);
            return;
        }

        if (component.getFragment() != null
                && component.getFragment().getActivity() != null
                && !component.getFragment().getActivity().isFinishing()) {
            component.showLoading(
                    appContext.getString(R.string.video_editor_progress_wait), (DialogInterface.OnCancelListener) null);
        }

        final long startTime = System.currentTimeMillis();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Reset at the start of each run so a failure from an earlier run on this handler
                // does not stop this one.
                itemFailed = false;
                // Stops after the first failed slot; slots past the number of picked items keep
                // their template file.
                for (int i = 0; i < inputBean.multiPath.size() && !itemFailed; i++) {
                    if (i < resources.size()) {
                        processItem(component,listener,i,resources.get(i).getUri().getPath());
                    }
                }

                // Copied into a final local so the UI-thread task sees the value as the loop left
                // it.
                final boolean failed = itemFailed;
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logElapsed(component,startTime);
                        component.hideLoading();
                        // On failure onError has already been called, so only the dialog is
                        // closed.
                        if (!failed) {
                            handleOrNext(component, listener);
                        }
                    }
                });


            }
        });

    }

    /**
     * The picked item's path picks the branch by its .mp4 suffix, case-insensitive, so "clip.MP4"
     * is copied or transcoded and "photo.jpg" is encoded; the output always goes to the slot's
     * path under resDir.
     */
    private void processItem(InputMultiVideoComponent component, OnHandleListener listener,int index,String itemPath) {
        final InputBean inputBean = component.getInputBean();
        component.getResourceItems();
        InputMultiBean inputMultiBean = inputBean.getMultiPath().get(index);
        File scaledFile = new File(itemPath);
        File input = new File(VideoEditOptions.getResAbsolutePath(this.resDir, inputMultiBean.path));
        if (isMp4Path(scaledFile.getAbsolutePath())) {
            if (needsTranscode(scaledFile)) {
                FileUtils2.deleteFile(input);
                // On transcode failure no copy is tried; the slot fails and the loop ends.
                if (!transcodeVideo(scaledFile, input)) {
                    itemFailed = true;
                    listener.onError(component, new VideoEditException("transcode video fail", ""));
                    return;
                }
            } else {
                copyVideo(component,listener, inputBean, scaledFile.getAbsolutePath(), input);
            }
        } else {
            imageToVideo(component,listener, inputBean, scaledFile.getAbsolutePath(), input);
        }
    }


    private void logElapsed(InputMultiVideoComponent component,long startTime) {
    }

    private boolean isMp4Path(String savedPhotoPath) {
        return savedPhotoPath != null && savedPhotoPath.toLowerCase().endsWith(".mp4");
    }

    /**
     * 判断视频是否需要转码，对于非H264的视频，都需要转码
     * @param inputFile 待判定的视频文件
     * @return 是否需要转码
     */
    private boolean needsTranscode(File inputFile) {
        MediaInfo videoInfo = MediaProbe.getMediaInfo(inputFile.getAbsolutePath(),false);
        // Only the exact lower-case string "h264" counts as H.264; any other codec name means
        // transcoding.
        return !videoInfo.videoCodec.equals("h264");
    }

    /**
     * Blocks the calling thread until the transcode stream emits a result or an error; an error or
     * an interrupted wait returns false unless a true result already arrived.
     */
    private boolean transcodeVideo(File inputFile, File outputFile) {
        boolean[] resultA = {false};
        CountDownLatch latch = new CountDownLatch(1);
        VideoTranscodeHelper.Builder.newBuilder()
            .setPaths(inputFile.getAbsolutePath(), outputFile.getAbsolutePath()).build()
            .transcode()
            .subscribe(
                result -> {
                    resultA[0] = result;
                    latch.countDown();},
                error -> {
                    latch.countDown();
                }
            );
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return resultA[0];
    }

    /**
     * Encodes one still image into the slot at 30 fps, blocking until the encoder ends or fails.
     * Before it is overwritten, the existing file at destFile is probed, so the new video keeps
     * the template video's duration, width and height.
     */
    private void imageToVideo(@NonNull InputMultiVideoComponent component, OnHandleListener listener, InputBean inputBean, String videoPath, File destFile) {
        String hintStr="img_to_video_wtp_" + component.hashCode() + ".mp4";
        VideoEditOptions.getResAbsolutePath(resDir, hintStr);

        CountDownLatch latch = new CountDownLatch(1);

        ImageToVideoProcessor imgEncoder  = new ImageToVideoProcessor(appContext);
        imgEncoder.setFrameRate(30.0f);

        imgEncoder.setMediaListener(new IMediaListener() {
            @Override
            public void onEnd() {
                latch.countDown();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // itemFailed is set before the latch is released, so the loop sees it once
                // imageToVideo returns.
                itemFailed = true;
                listener.onError(component, new VideoEditException("image to video fail", errorMsg));
                latch.countDown();
            }

            @Override
            public void onProgress(float pcnt) {
                KLog.e("InputMultiVideoHandler","图片转视频进度: %.2f",Float.valueOf(pcnt));
            }

            @Override
            public void onExtraInfo(int type, String extraInfo) {

            }
        });


        MediaInfo videoInfo = MediaProbe.getMediaInfo(destFile.getAbsolutePath(),false);
        List<ImageSegment> segments = new ArrayList<>();

        segments.add(new ImageSegment(videoPath,(float)videoInfo.duration));

        imgEncoder.setImages(segments);

        imgEncoder.setOutputSize(videoInfo.width, videoInfo.height);
        imgEncoder.setOutputPath(destFile.getAbsolutePath());
        imgEncoder.start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
