/*
 * Runs on a TaskExecutor thread. It decodes the face-model drawable, writes it as a PNG to
 * modelPath, and then posts either ModelReadyCallback with the bitmap width or, on any exception,
 * ModelFailCallback.
 */
package com.duowan.bi.doutu;

import android.graphics.Bitmap;

import com.duowan.bi.R;
import com.duowan.bi.biz.faceclip.FaceModelUtil;
import com.funbox.lang.utils.TaskExecutor;

import java.io.File;

class ModelGenerateTask implements Runnable {
    final FaceSelectActivity activity;
    final File cacheDir;
    final File modelFile;
    final String modelPath;

    ModelGenerateTask(FaceSelectActivity activity, String modelPath, File cacheDir, File modelFile) {
        this.activity = activity;
        this.modelPath = modelPath;
        this.cacheDir = cacheDir;
        this.modelFile = modelFile;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = FaceModelUtil.decodeResource(activity, R.drawable.face_modle_bg);
            // The width is read before saving, and it becomes the overlay padding value that is
            // passed to the crop screen.
            int width = bitmap.getWidth();
            FaceModelUtil.saveBitmap(bitmap, modelPath);
            // Each callback is stored in the activity's pendingTask before posting, so onDestroy
            // can remove it from the main handler.
            activity.pendingTask = new ModelReadyCallback(this, width);
            TaskExecutor.getMainHandler().post(activity.pendingTask);
        } catch (Exception e) {
            activity.pendingTask = new ModelFailCallback(this);
            TaskExecutor.getMainHandler().post(activity.pendingTask);
        }
    }
}
