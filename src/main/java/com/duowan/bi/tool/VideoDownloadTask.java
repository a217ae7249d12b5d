/*
 * Downloads the result video on the executor into the fragment's cache folder and stores the file
 * in fragment.videoFile. It then posts DownloadFinishRunnable to the UI thread to play it and
 * carry out the view-tag and saveAfter follow-ups.
 */
package com.duowan.bi.tool;

import android.view.View;

import com.duowan.bi.entity.DownloadResult;
import com.duowan.bi.utils.FileUtils;
import com.funbox.lang.utils.TaskExecutor;

import java.io.File;

class VideoDownloadTask implements Runnable {
    final MaterialEditVideoResultFragment fragment;
    final String fileName;
    final View view;
    final boolean saveAfter;

    VideoDownloadTask(MaterialEditVideoResultFragment fragment, String fileName, View view, boolean saveAfter) {
        this.fragment = fragment;
        this.fileName = fileName;
        this.view = view;
        this.saveAfter = saveAfter;
    }

    @Override
    public void run() {
        // Example: cacheDir /c with fileName Demo_<stamp>.mp4 gives /c/bi_Demo_<stamp>.mp4.
        String filePath = new File(fragment.cacheDir + "/bi_" + fileName).getAbsolutePath();
        DownloadResult result = FileUtils
                .createDownloadTask(null, fragment.videoUrl, filePath, new DownloadListener(this, filePath))
                .execute();

        // A failed result or a missing file posts nothing back, and videoFile keeps its earlier
        // value.
        if (result.res) {
            if (result.file != null && result.file.exists()) {
                // Assigned from this worker thread before the UI post, so DownloadFinishRunnable
                // and later clicks find the file.
                fragment.videoFile = result.file;
                // 主线程更新
                TaskExecutor.runOnUiThread(new DownloadFinishRunnable(this, result));
            }
        }
    }
}
