/*
 * Turns text into a wav file through TTSUtil and copies the result to the requested output path,
 * reporting done or error to the task listener. Both callbacks check isCanceled first, so a task
 * cancelled before the result arrives gets neither onDone nor onError.
 */
package com.yy.bi.videoeditor.services;

import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.interfaces.IVeTTS;
import com.yy.bi.videoeditor.interfaces.TaskExecuteListener;
import com.yy.bi.videoeditor.util.TTSUtil;
import com.yy.bi.videoeditor.utils.FileUtils2;

import java.io.IOException;

public class TTSServiceImpl implements IVeTTS {

    @Override
    public void getTTS(String content, String timbre, int pitch, int filterNo, int tuneNo,
                       final String outputFile, final TaskExecuteListener taskListener) {
        // Tune, filter and pitch are passed in that order, which differs from the order of this
        // method's parameters.
        TTSUtil.convertTextToWav(content, tuneNo, filterNo, pitch, new TTSUtil.ITTSListener() {
            @Override
            public void onFail(String msg) {
                if (taskListener.isCanceled()) {
                    return;
                }
                taskListener.onError(new VideoEditException(msg, "getTTS() failed:" + msg));
            }

            @Override
            public void onSuccess(String filePath) {
                if (taskListener.isCanceled()) {
                    return;
                }
                // Success from the converter counts as done only if the returned file exists
                // and has been copied to the requested output path.
                boolean copied = false;
                try {
                    copied = FileUtils2.fileExists(filePath) && FileUtils2.copyFile(filePath, outputFile);
                } catch (IOException e) {
                    // An IOException during the copy leaves copied false, so it is reported as the
                    // same file-missing error.
                    e.printStackTrace();
                }
                if (copied) {
                    taskListener.onDone();
                } else {
                    taskListener.onError(new VideoEditException("File is not exist.", "getTTS() failed:File is not exist."));
                }
            }
        });
    }
}
