/*
 * Stages a user-picked media file into the work directory for an input component. A null path
 * passes straight on, and an .mp4 path is copied to the resource path named by the input bean. Any
 * other file is first made into a temporary mp4 by an FFmpeg helper and then copied the same way.
 * Every outcome reaches the listener through handleOrNext or onError. The helper is created lazily
 * and kept in a field during a conversion, then released and cleared on the main thread when it
 * ends or fails, so the next image gets a fresh one.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.yy.bi.videoeditor.utils.FileUtils2;
import com.ycloud.api.process.IMediaListener;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.FFmpegHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import tv.athena.klog.api.KLog;

public class InputVideoExHandler extends InputComponentHandler<InputVideoExComponent> {

    /**
     * Application context taken from the caller; it is only used here to load error strings.
     */
    private Context appContext;
    /**
     * 作为工作目录
     */
    private String workDir;

    /**
     * Converter callbacks are re-posted here, so listener calls and the release of imageConverter
     * both happen on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private FFmpegHelper imageConverter;

    public InputVideoExHandler(Context context, String workDir) {
        appContext = context.getApplicationContext();
        this.workDir = workDir;
    }


    @Override
    void handleBySelf(@NonNull InputVideoExComponent component, OnHandleListener listener) {
        InputBean inputBean = component.getInputBean();

        String filePath = component.getVideoPath();

        // A null path means nothing was picked for this component, so it counts as handled and
        // moves on without writing any file.
        if (filePath == null) {
            // handled.
            handleOrNext(component, listener);
            return;
        }

        // The target is the bean's path resolved against workDir and is prepared before branching,
        // so the copy and the conversion both end at the same file.
        File target = new File(VideoEditOptions.getResAbsolutePath(workDir, inputBean.path));
        FileUtils2.prepareFile(target);

        // Only the extension decides, case-insensitively: "clip.MP4" is copied as is, while
        // "clip.mov" or "photo.jpg" goes through conversion.
        if (isMp4(filePath)) {
            copyVideo(component, listener, inputBean, filePath, target);
        } else {
            convertImage(component, listener, inputBean, filePath, target);
        }

    }

    private boolean isMp4(String path) {
        if (path != null && path.toLowerCase().endsWith(".mp4")) {
            return true;
        }
        return false;
    }

    /**
     * Calls handleOrNext only after a successful copy. Each failure is logged and reported with a
     * suffix: (1) for a missing file, (2) for other I/O errors, (3) for anything else.
     */
    private void copyVideo(@NonNull InputVideoExComponent component, OnHandleListener listener,
                           InputBean inputBean, String videoPath, File target) {
        try {
            FileUtils2.copyFile(new File(videoPath), target);
            handleOrNext(component, listener);
        } catch (FileNotFoundException e) {
            VeServices.getInstance().getReportSrv().logException(e);
            listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(1)", e));
        } catch (IOException e) {
            VeServices.getInstance().getReportSrv().logException(e);
            listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(2)", e));
        } catch (Exception e) {
            VeServices.getInstance().getReportSrv().logException(e);
            listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(3)", e));
        }
    }

    private void convertImage(@NonNull InputVideoExComponent component, OnHandleListener listener,
                              InputBean inputBean, String imagePath, File target) {
        if (imageConverter == null) {
            imageConverter = new FFmpegHelper();
        }

        // The temp name carries component.hashCode(); a hash of 12345 gives
        // img_to_video_wtp_12345.mp4 inside workDir.
        String tmpVideoPath = VideoEditOptions.getResAbsolutePath(workDir,
                "img_to_video_wtp_" + component.hashCode() + ".mp4");

        KLog.info("InputVideoExHandler", "imagePath=" + imagePath
                + ", target" + (target == null ? "" : target.getAbsolutePath())
                + ", tmpVideoPath=" + tmpVideoPath
        );

        imageConverter.setMediaListener(new IMediaListener() {
            @Override
            public void onProgress(float v) {
            }

            @Override
            public void onExtraInfo(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                // Logged at once, before switching threads; the listener is told only later on the
                // main thread.
                VeServices.getInstance().getReportSrv().logException(new Exception("imageToVideo failed. i=" + i + ",s=" + s));
                mainHandler.post(() -> {
                    // A cancelled listener gets no error, but the helper is still released below.
                    if (!listener.isCanceled()) {
                        listener.onError(component, new VideoEditException("handleImageType(" + i + ")," + s,
                                "failed to convert image to video:" + (imageConverter != null ? imageConverter.getLastCommand() : "")));
                    }

                    if (imageConverter != null) {
                        imageConverter.release();
                        imageConverter = null;
                    }
                });
            }

            @Override
            public void onEnd() {
                // On success the temp mp4 is copied to the target, and copyVideo then reports
                // handled or error as usual.
                mainHandler.post(() -> {
                    if (!listener.isCanceled()) {
                        copyVideo(component, listener, inputBean, tmpVideoPath, target);
                    }

                    if (imageConverter != null) {
                        imageConverter.release();
                        imageConverter = null;
                    }
                });
            }
        });
        // Starts the conversion with the bean's width, height and maxLength; the result arrives
        // only through the listener set above, so it must be set first.
        imageConverter.imageToVideo(imagePath, inputBean.width, inputBean.height, inputBean.maxLength, tmpVideoPath);
    }
}
