/*
 * Receives download callbacks for one item layout. Only completion does anything: unless the
 * layout was cancelled, it hands the downloaded path to a SaveBitmapTask on TaskExecutor, together
 * with the image and text captured here.
 */
package com.duowan.bi.floatwindow.view;

import com.duowan.bi.entity.DouTuHotImg;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.fileloader.IDownloadListener;

class DownloadListener implements IDownloadListener {
    final FloatWinDoutuItemLayout layout;
    final DouTuHotImg img;
    final String key;

    DownloadListener(FloatWinDoutuItemLayout layout, DouTuHotImg douTuImg, String text) {
        this.layout = layout;
        this.img = douTuImg;
        this.key = text;
    }

    @Override
    public void onLoadingStarted(String url) {

    }

    @Override
    public void onLoadingProgressUpdate(String key, int progressPercent) {

    }

    @Override
    public void onLoadingFailed(String key, String msg) {

    }

    @Override
    public void onLoadingComplete(String key, final String path) {
        // The cancelled flag is checked here and again on the UI thread in SetPicUrlTask.
        if (!layout.cancelled) {
            TaskExecutor.execute(new SaveBitmapTask(this, path));
        }
    }

}
