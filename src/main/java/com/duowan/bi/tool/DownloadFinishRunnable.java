/*
 * Runs on the UI thread once VideoDownloadTask has stored the downloaded file. It plays that file
 * in the result fragment, then reads the tag on the task's view to go on to sharing or to the
 * wallpaper app. When the task was started for saving, it also saves to DCIM.
 */
package com.duowan.bi.tool;

import com.duowan.bi.entity.DownloadResult;

class DownloadFinishRunnable implements Runnable {
    final VideoDownloadTask task;
    final DownloadResult result;

    DownloadFinishRunnable(VideoDownloadTask task, DownloadResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        // Playback and the follow-up actions need an attached fragment; a detached fragment skips
        // straight to the saveAfter check.
        if (task.fragment.getActivity() != null) {
            task.fragment.hideProgressDialog();
            task.fragment.playVideo(task.fragment.videoPlayer, result.file.getAbsolutePath(), task.fragment.localVideoPath, "");
            // view is non-null only when saveAndShare (tag 1) or onWallpaperClick (tag 2) started
            // the download with a throwaway tagged View; the other callers pass null and get
            // playback only.
            if (task.view != null) {
                task.fragment.hideProgressDialog();
                task.fragment.hideLoading();
                Object obj = task.view.getTag();
                if (obj instanceof Integer) {
                    int tag = (int) obj;
                    if (tag == 1) {
                        task.fragment.shareLocalVideo();
                    } else if (tag == 2) {
                        task.fragment.openWallpaperApp();
                    }
                }
            }
        }
        // saveAfter is the share flag the download was started with: true from saveAndShare,
        // onSaveClick and onWallpaperClick, and false from onShareClick and the initial network
        // load.
        if (task.saveAfter) {
            task.fragment.saveToDcim();
        }
    }
}
