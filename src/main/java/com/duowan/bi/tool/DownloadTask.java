/*
 * Downloads the activity's remote video into its cache folder on a worker thread. On success it
 * stores the file on the activity and hands the result to DownloadCompleteRunnable on the UI
 * thread. Progress, completion and failure reach the page through the DownloadListener passed
 * along.
 */
package com.duowan.bi.tool;

import android.text.TextUtils;
import android.view.View;

import com.duowan.bi.entity.DownloadResult;
import com.duowan.bi.utils.FileUtils;
import com.funbox.lang.utils.TaskExecutor;

import java.io.File;

class DownloadTask implements Runnable {
    final MaterialEditVideoResultActivity activity;
    final View view;
    final boolean save;

    DownloadTask(MaterialEditVideoResultActivity activity, View hideView, boolean shared) {
        this.activity = activity;
        view = hideView;
        save = shared;
    }

    public void run() {
        String fileName = activity.buildFileName(activity.mixedVideoPath);
        // An empty name means the URL has no usable suffix, so only the loading is dismissed.
        // Otherwise, for example, cacheDir /c and name T_x.mp4 give the target /c/bi_T_x.mp4.
        if (!TextUtils.isEmpty(fileName)) {
            if (!activity.cacheDir.exists()) {
                activity.cacheDir.mkdirs();
            }
            String absolutePath = new File(activity.cacheDir + "/bi_" + fileName).getAbsolutePath();
            DownloadResult res = FileUtils.download(null, activity.mixedVideoPath, absolutePath, new DownloadListener(this, absolutePath)).execute();
            // The file is taken only when the result reports success and the file is really on
            // disk; the listener handles failures.
            if (res.res && res.file != null && res.file.exists()) {
                activity.videoFile = res.file;
                TaskExecutor.runOnUiThread(new DownloadCompleteRunnable(this, res));
            }
        } else {
            activity.dismissLoading();
        }
    }
}
