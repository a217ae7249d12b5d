/*
 * Main-thread step that opens the crop page using the task's cache dir, saved overlay file and
 * overlay width.
 */
package com.duowan.bi.floatwindow;

class CropLaunchRunnable implements Runnable {
    final OverlayPrepTask task;
    final int width;

    CropLaunchRunnable(OverlayPrepTask task, int width) {
        this.task = task;
        this.width = width;
    }

    @Override
    public void run() {
        task.activity.startFaceCrop(task.cacheDir, task.overlayFile, width);
    }
}
