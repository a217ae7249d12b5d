/*
 * Background step of the recrop flow: it decodes the face model drawable, saves it as the overlay
 * file, then posts a CropLaunchRunnable carrying the bitmap's width to the main thread. If any
 * exception is thrown, it posts a FallbackRunnable instead, which closes the page.
 */
package com.duowan.bi.floatwindow;

import android.graphics.Bitmap;

import com.duowan.bi.R;
import com.duowan.bi.biz.faceclip.FaceModelUtil;
import com.funbox.lang.utils.TaskExecutor;

import java.io.File;

class OverlayPrepTask implements Runnable {
    final FloatWinFaceObjCreateResultActivity activity;
    final String overlayPath;
    final File cacheDir;
    final File overlayFile;

    OverlayPrepTask(FloatWinFaceObjCreateResultActivity activity, String overlayPath, File cacheDir, File overlayFile) {
        this.activity = activity;
        this.overlayPath = overlayPath;
        this.cacheDir = cacheDir;
        this.overlayFile = overlayFile;
    }

    @Override
    public void run() {
        try {
            Bitmap overlayBitmap = FaceModelUtil.decodeResource(activity, R.drawable.face_modle_bg);
            int overlayWidth = overlayBitmap.getWidth();
            FaceModelUtil.saveBitmap(overlayBitmap, overlayPath);
            // Stored as the activity's pendingTask, replacing this task there before the
            // main-thread step is posted.
            activity.pendingTask = new CropLaunchRunnable(this, overlayWidth);
            TaskExecutor.getMainHandler().post(activity.pendingTask);
        } catch (Exception ex) {
            activity.pendingTask = new FallbackRunnable(this);
            TaskExecutor.getMainHandler().post(activity.pendingTask);
        }
    }
}
